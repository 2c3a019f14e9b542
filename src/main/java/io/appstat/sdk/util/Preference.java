/*
 * Keeps one-way boolean flags in the private "appstat_sdk" SharedPreferences file: a key reads
 * false until setBoolean marks it true, and no method here clears it.
 */
package io.appstat.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("appstat_sdk", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * Sets the flag to true.
     */
    public static void setBoolean(Context context, String key) {
        // apply writes to disk asynchronously, but getBoolean sees the new value at once.
        getPreferences(context).edit().putBoolean(key, true).apply();
    }
}
