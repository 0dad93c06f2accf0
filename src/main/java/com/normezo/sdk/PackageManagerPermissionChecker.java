/*
 * Asks the context's PackageManager whether a permission is granted. A null context, an empty
 * permission name or any thrown error yields false.
 */
package com.normezo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Checks the permission against SdkContextHolder.packageName rather than the context's own
 * package.
 */
final class PackageManagerPermissionChecker implements PermissionChecker {

	@Override
	public boolean isGranted(String permission, Context context) {
		boolean result = false;
		try {
			if (context == null || TextUtils.isEmpty(permission)) {
				result = false;
			} else {
				result = context.getPackageManager().checkPermission(permission, SdkContextHolder.packageName) == PackageManager.PERMISSION_GRANTED;
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
		return result;
	}
}
