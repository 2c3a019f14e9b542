package io.appstat.sdk.provider;

import android.content.Context;
import android.provider.Settings;

public class Advertising {

    /**
     * Without Google Play services the id is the one the system settings keep under
     * "advertising_id" (as some Android builds do). Null when the device has none.
     */
    public static String getAdvertisingIdInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        return id != null && !id.isEmpty() ? id : null;
    }
}
