/*
 * Returns the external cache directory of the context held by SdkContextHolder, or null when any
 * step of that lookup throws.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;

import java.io.File;

@TargetApi(8)
class CacheDirectoryProvider {
	
	static File getCacheDirectory() {
		File result = null;
		try {
			result = SdkContextHolder.getInstance().getContextRef().get().getExternalCacheDir();		
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
		return result;
	}
}
