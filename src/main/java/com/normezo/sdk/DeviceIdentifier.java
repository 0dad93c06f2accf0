/*
 * Builds a device identifier string that starts with the Android ID wrapped in '#'. The
 * constructor then calls appendParts so each subclass can add more parts to the shared builder,
 * and build returns the accumulated text.
 */
package com.normezo.sdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

abstract class DeviceIdentifier
{
    protected StringBuilder builder = new StringBuilder();

    protected DeviceIdentifier (Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId))
        {
            // When the system gives no Android ID, a "GNRT_"-prefixed UUID from ShareUtils is used
            // instead.
            androidId = "GNRT_" + ShareUtils.newUuid();
        }
        if (!TextUtils.isEmpty(androidId))
        {
            builder.append('#').append(androidId).append('#');
        }

        this.appendParts();
    }

    String build()
    {
        return this.builder.toString();
    }

    protected abstract void appendParts ();
}
