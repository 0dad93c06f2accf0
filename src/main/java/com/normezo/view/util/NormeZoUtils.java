package com.normezo.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.normezo.sdk.NormeZo;

import java.io.File;

/**
 * Intent and layout helpers of the NormeZo screens.
 */
public final class NormeZoUtils {

    private NormeZoUtils() {
    }

    /**
     * A plain-text ACTION_SEND intent for the package, or null when nothing in it resolves it.
     */
    public static Intent findIntentForPackage(PackageManager pm, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName);
        return pm.queryIntentActivities(intent, 0).isEmpty() ? null : intent;
    }

    /**
     * Adds the image file as the stream to share when the path names an existing file; the text
     * already set stays.
     */
    public static void addShareImageIntentParams(Intent intent, String imgPath, Context context) {
        if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Lays the screen out right to left when the configuration says so, left to right otherwise.
     */
    public static void applyLayoutDirection(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(
                NormeZo.getConf().isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }
}
