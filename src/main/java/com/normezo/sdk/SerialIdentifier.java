/*
 * Adds the hardware serial number and a trailing '#' to the device identifier. For example,
 * Android ID "abc" and serial "XYZ" build "#abc#XYZ#".
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

final class SerialIdentifier extends DeviceIdentifier
{
    SerialIdentifier (Context context)
    {
         super(context);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void appendParts()
    {
        try
        {
            // A null, empty or "unknown" serial is skipped, leaving only the Android ID part.
            // Errors reading the field are logged and ignored.
            if ((android.os.Build.SERIAL != null) && (android.os.Build.SERIAL.length() > 0) && !"unknown".equals(android.os.Build.SERIAL))
            {
                builder.append(android.os.Build.SERIAL).append("#");
            }
        }
        catch (Throwable e)
        {
            NormeZoLogger.innerErrorLog (e);
        }
    }
}
