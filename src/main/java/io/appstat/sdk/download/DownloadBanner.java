/*
 * Downloads one image on a background task as soon as it is constructed. It hands the bitmap, or
 * an ERROR_DOWNLOAD_IMAGE error, to the registered BannerLoaderInterface on the main thread.
 */
package io.appstat.sdk.download;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import io.appstat.sdk.listener.BannerLoaderInterface;
import io.appstat.sdk.network.DownloadClient;
import io.appstat.sdk.util.Logger;

import java.io.IOException;

public class DownloadBanner {

    private BannerLoaderInterface mBannerLoaderInterface = null;

    @SuppressLint("StaticFieldLeak")
    private class Download extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // An empty argument array and an IOException both yield null, which onPostExecute
                // reports as the download error.
                return strings.length > 0 ? DownloadClient.downloadImage(strings[0]) : null;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                if (mBannerLoaderInterface != null) {
                    mBannerLoaderInterface.onLoad(bitmap);
                }
            } else {
                if (mBannerLoaderInterface != null) {
                    mBannerLoaderInterface.onError("ERROR_DOWNLOAD_IMAGE");
                }
                Logger.log(DownloadBanner.class.getSimpleName(), "Bitmap is null");
            }
        }
    }

    /**
     * The task starts here, so the listener must be set before it finishes. A result that arrives
     * with no listener is dropped, apart from the log line on failure.
     */
    public DownloadBanner(String url) {
        new Download().execute(url);
    }

    public void setBannerLoaderInterface(BannerLoaderInterface bannerLoaderInterface) {
        mBannerLoaderInterface = bannerLoaderInterface;
    }

}
