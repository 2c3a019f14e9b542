package io.appstat.sdk.listener;

import io.appstat.sdk.model.Error;

/**
 * Callback with no payload on success, or an Error; InterstitialAd passes both on to its listener.
 */
public interface AdLoaderClientListener {

    void onLoad();

    void onError(Error error);
}
