// Stand-in for the card ad SDK (an ad service, not served here): it only records that the app
// initialized it. It shows and fetches nothing.
package com.sdk.adcardsdk;

import android.content.Context;

public class CardSDK {

    private static boolean initialized;

    private final Context context;

    public CardSDK(Context context) {
        this.context = context;
    }

    public void initialize() {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
