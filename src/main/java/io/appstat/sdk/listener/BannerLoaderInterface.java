package io.appstat.sdk.listener;

import android.graphics.Bitmap;

/**
 * Callback for loading a banner image: the Bitmap, or an error message as text.
 */
public interface BannerLoaderInterface {

    void onLoad(Bitmap bitmap);

    void onError(String message);
}
