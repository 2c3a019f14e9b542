/*
 * Reads the active network from the system ConnectivityManager and reduces it to a connected flag
 * or a connection label. Both public methods go through getNetworkInfo, so a missing service and
 * no active network both read as not connected.
 */
package io.appstat.sdk.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", or "none" without a connection.
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Any connected network other than TYPE_WIFI, ethernet for example, is reported as
        // "mobile".
        return info != null && info.isConnected() ? (info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile") : "none";
    }
}
