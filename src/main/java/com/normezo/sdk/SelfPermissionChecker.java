/*
 * Checks a permission with Context.checkSelfPermission, which exists from API 23. A null context,
 * an empty permission name or any thrown error yields false.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

@TargetApi(Build.VERSION_CODES.M)
final class SelfPermissionChecker implements PermissionChecker {

	@Override
	public boolean isGranted(String permission, Context context) {
		boolean result = false;
		try {
			if (context == null || TextUtils.isEmpty(permission)) {
				result = false;
			} else {
				result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
		return result;
	}
}
