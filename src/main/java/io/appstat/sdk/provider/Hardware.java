/*
 * Reports display size and device identity as strings, taken from the context's display metrics
 * and from android.os.Build, for use as request parameters.
 */
package io.appstat.sdk.provider;

import android.content.Context;
import android.os.Build;

public class Hardware {

    /**
     * Display width in pixels.
     */
    public static String displayWidth(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Display height in pixels.
     */
    public static String displayHeight(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    public static String deviceModel() {
        // For example manufacturer M and model X give "M X".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String osVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
