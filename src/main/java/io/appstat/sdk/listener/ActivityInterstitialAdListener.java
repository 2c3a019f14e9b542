package io.appstat.sdk.listener;

import io.appstat.sdk.model.Error;

/**
 * Events of the ad views for the activity that shows them.
 */
public interface ActivityInterstitialAdListener {

    void onInterstitialClick(String link);

    void onInterstitialClose(boolean complete);

    void onInterstitialComplete();

    void onInterstitialError(Error error);
}
