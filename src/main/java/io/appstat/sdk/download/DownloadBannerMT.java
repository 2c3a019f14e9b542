package io.appstat.sdk.download;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import io.appstat.sdk.listener.PromoLoaderInterface;
import io.appstat.sdk.model.Error;
import io.appstat.sdk.network.DownloadClient;
import io.appstat.sdk.util.Logger;

import java.io.IOException;

public class DownloadBannerMT {

    private PromoLoaderInterface mPromoLoaderInterface = null;

    @SuppressLint("StaticFieldLeak")
    private class Download extends AsyncTask<String, Void, Bitmap[]> {

        @Override
        protected Bitmap[] doInBackground(String... strings) {
            try {
                if (strings.length > 0) {
                    // Expects two URLs, icon first and image second. The images are fetched one
                    // after the other, and an IOException on either discards both.
                    return new Bitmap[] {DownloadClient.downloadImage(strings[0]), DownloadClient.downloadImage(strings[1])};
                }
            } catch (IOException e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            // A null array means the download failed or no URL was passed. Both cases go to
            // onError with the same code.
            if (bitmaps != null) {
                if (mPromoLoaderInterface != null) {
                    mPromoLoaderInterface.onLoad(bitmaps[0], bitmaps[1]);
                }
            } else {
                if (mPromoLoaderInterface != null) {
                    mPromoLoaderInterface.onError(new Error("ERROR_DOWNLOAD_DATA"));
                }
                Logger.log(DownloadBanner.class.getSimpleName(), "Bitmaps is null");
            }
        }
    }

    /**
     * The argument order fixes the order of onLoad: icon bitmap first, image bitmap second.
     */
    public DownloadBannerMT(String iconUrl, String imageUrl) {
        new Download().execute(iconUrl, imageUrl);
    }

    public void setPromoLoaderInterface(PromoLoaderInterface promoLoaderInterface) {
        mPromoLoaderInterface = promoLoaderInterface;
    }

}
