/*
 * Builds a device identifier from the Android ID part alone, appending nothing.
 */
package com.normezo.sdk;

import android.content.Context;

final class FallbackIdentifier extends DeviceIdentifier
{
    FallbackIdentifier (Context context)
    {
         super(context);
    }

    @Override
    protected void appendParts()
    {
    }
}
