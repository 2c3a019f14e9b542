// Stand-in for Google Mobile Ads' AdSize (an ad service, not served here): the one size the app
// names, a banner as wide as the screen.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
