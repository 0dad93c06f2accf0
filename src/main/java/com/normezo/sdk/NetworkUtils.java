package com.normezo.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the connectivity service.
 */
final class NetworkUtils {

    /**
     * False when there is no active network, it is not connected, or the lookup throws.
     */
    static boolean isNetworkConnected(Context context) {
        try {
            NetworkInfo info = getActiveNetworkInfo(context);
            return info != null && info.isConnected();
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
        return false;
    }

    /**
     * The active network, or null when there is none.
     */
    static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
