/*
 * Callback for loading a video: a path string on success, or onError with no detail.
 */
package io.appstat.sdk.listener;

public interface VideoLoaderInterface {

    void onLoad(String path);

    void onError();
}
