/*
 * Re-dispatches the install referrer broadcast within the app. It asks the PackageManager for
 * every receiver that declares the INSTALL_REFERRER action and keeps those in this app's own
 * package other than this class. It then creates each one by class name and calls its onReceive
 * with the same context and intent. Failures are logged per receiver or for the whole pass, so one
 * broken receiver does not stop the others.
 */
package com.normezo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Forwards the com.android.vending.INSTALL_REFERRER broadcast to every other receiver
 * of this application that handles it.
 */
public class NormeZoMultipleInstallReferrerBroadcastReceiver extends BroadcastReceiver {

    private static final String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent internalIntent = new Intent(INSTALL_REFERRER_ACTION);
            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(internalIntent, 0);
            if (receivers != null) {
                if (!receivers.isEmpty()) {
                    String appPackage = context.getPackageName();
                    for (ResolveInfo receiver : receivers) {
                        // Skipping the receiver whose class name equals this class keeps the
                        // broadcast from coming back here and recursing without end; the action
                        // check means other intents are never forwarded.
                        if (appPackage.equals(receiver.activityInfo.packageName)
                                && INSTALL_REFERRER_ACTION.equals(intent.getAction())
                                && !this.getClass().getName().equals(receiver.activityInfo.name)) {
                            // Forward the intent to the other receiver of this application
                            try {
                                // Needs a public no-argument constructor; a class without one
                                // throws here and is only logged.
                                BroadcastReceiver otherBroadcastReceiver = (BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance();
                                otherBroadcastReceiver.onReceive(context, intent);
                            } catch (Throwable th) {
                                NormeZoLogger.e("Failed to broadcast the " + INSTALL_REFERRER_ACTION + " intent to " + receiver.toString(), th);
                            }

                        }
                    }
                }
            }
        } catch (Throwable th) {
            NormeZoLogger.e("Failed to broadcast the " + INSTALL_REFERRER_ACTION, th);
        }
    }
}
