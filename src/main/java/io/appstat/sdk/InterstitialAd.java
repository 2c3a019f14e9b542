/*
 * Public handle for loading an interstitial ad. load() tells the listener that loading has
 * started, writes the ad type into Params and starts a new AdLoaderClient. The client's callbacks
 * are passed on as loaded or error events. Every listener call is guarded, so setting a listener
 * is optional. The type is read only inside load(), so setAdvertisingType must be called before
 * load() to have any effect.
 */
package io.appstat.sdk;

import android.content.Context;

import io.appstat.sdk.listener.AdLoaderClientListener;
import io.appstat.sdk.listener.InterstitialAdListener;
import io.appstat.sdk.model.Error;
import io.appstat.sdk.network.AdLoaderClient;
import io.appstat.sdk.provider.Params;

public class InterstitialAd {

    private Context mContext;
    /**
     * Defaults to 0, the interstitial-only case.
     */
    private int mAdvertisingType = 0;
    private InterstitialAdListener mInterstitialAdListener = null;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    /**
     * 1 - other ad types allowed besides the standard interstitial, 0 - interstitial only.
     */
    public void setAdvertisingType(int advertisingType) {
        mAdvertisingType = advertisingType;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        mInterstitialAdListener = interstitialAdListener;
    }

    public void load() {
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onInterstitialLoading();
        }
        // The ad request body is built from Params, so the type is handed over before the load.
        Params.setAdvertisingType(mAdvertisingType);
        // Each call to load() builds its own client with its own callback, so two loads do not
        // share state.
        AdLoaderClient adLoaderClient = new AdLoaderClient(mContext);
        adLoaderClient.setAdLoaderClientListener(new AdLoaderClientListener() {
            @Override
            public void onLoad() {
                if (mInterstitialAdListener != null) {
                    // InterstitialAd.this is passed rather than the anonymous listener, so the
                    // caller gets the ad object itself.
                    mInterstitialAdListener.onInterstitialLoaded(InterstitialAd.this);
                }
            }

            @Override
            public void onError(Error error) {
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialError(error);
                }
            }
        });
        adLoaderClient.load();
    }
}
