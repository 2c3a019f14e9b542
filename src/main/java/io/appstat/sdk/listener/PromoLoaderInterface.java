/*
 * Callback for loading a promo: the icon and image Bitmaps, or an Error.
 */
package io.appstat.sdk.listener;

import android.graphics.Bitmap;

import io.appstat.sdk.model.Error;

public interface PromoLoaderInterface {

    void onLoad(Bitmap icon, Bitmap image);

    void onError(Error error);
}
