package com.normezo.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Settings;

import java.lang.ref.WeakReference;

/**
 * Screen brightness and battery state, read from the system settings and the sticky battery
 * broadcast. Each getter returns null when the data is unavailable.
 */
final class DeviceSensors {

    static final class BrightnessInfo {
        private final float brightness;
        private final int mode;

        BrightnessInfo(float brightness, int mode) {
            this.brightness = brightness;
            this.mode = mode;
        }

        float getBrightness() {
            return brightness;
        }

        /**
         * 0 manual, 1 automatic.
         */
        int getMode() {
            return mode;
        }
    }

    static final class BatteryInfo {
        private final int plugged;
        private final float level;
        private final int status;

        BatteryInfo(int plugged, float level, int status) {
            this.plugged = plugged;
            this.level = level;
            this.status = status;
        }

        int getPlugged() {
            return plugged;
        }

        /**
         * The charge as a fraction of the scale, from 0 to 1.
         */
        float getLevel() {
            return level;
        }

        int getStatus() {
            return status;
        }
    }

    /**
     * The brightness the registered activity's window asked for (0-255) wins over the system
     * setting.
     */
    static BrightnessInfo getBrightnessInfo(WeakReference<Context> contextRef) {
        try {
            ContentResolver cr = contextRef.get().getContentResolver();
            float brightness = SdkContextHolder.getInstance().getScreenBrightness();
            if (brightness < 0) {
                brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1);
            }
            if (brightness < 0) {
                return null;
            }
            return new BrightnessInfo(brightness, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
        return null;
    }

    static BatteryInfo getBatteryInfo(WeakReference<Context> contextRef) {
        try {
            Intent battery = contextRef.get().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return null;
            }
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level < 0 || scale <= 0) {
                return null;
            }
            return new BatteryInfo(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0), level / (float) scale,
                battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
        return null;
    }
}
