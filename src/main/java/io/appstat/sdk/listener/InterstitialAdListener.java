package io.appstat.sdk.listener;

import io.appstat.sdk.InterstitialAd;
import io.appstat.sdk.model.Error;

/**
 * Events of an interstitial ad from loading to closing; InterstitialAd.load raises
 * onInterstitialLoading, onInterstitialLoaded and onInterstitialError.
 */
public interface InterstitialAdListener {

    void onInterstitialLoading();

    void onInterstitialLoaded(InterstitialAd interstitialAd);

    void onInterstitialError(Error error);

    void onInterstitialShowed();

    void onInterstitialClosed();

    void onInterstitialClicked();
}
