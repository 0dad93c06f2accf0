/*
 * Strategy for testing whether a named permission is granted, given a context.
 */
package com.normezo.sdk;

import android.content.Context;

interface PermissionChecker {
	public boolean isGranted(String permission, Context context);
}
