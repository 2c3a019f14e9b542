/*
 * Downloads a video through DownloadClient on a background task as soon as it is constructed. It
 * reports the resulting path to a VideoLoaderInterface on the main thread, and every failure goes
 * to the same argument-less onError.
 */
package io.appstat.sdk.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import io.appstat.sdk.listener.VideoLoaderInterface;
import io.appstat.sdk.network.DownloadClient;
import io.appstat.sdk.util.Logger;

import java.io.IOException;

public class DownloadVideo {

    private Context mContext;
    private VideoLoaderInterface mVideoLoaderInterface = null;

    @SuppressLint("StaticFieldLeak")
    private class Download extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Null comes back for an IOException, a null context or no URL argument;
            // DownloadClient's own result, including an empty string, is passed through unchanged.
            try {
                if (strings.length > 0) {
                    if (mContext != null) {
                        return DownloadClient.downloadVideo(mContext, strings[0]);
                    }
                }
            } catch (IOException e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            if (path != null) {
                // An empty path is treated as a failed download, which the log text ties to a
                // non-200 server response; only a non-empty path reaches onLoad.
                if (path.equals("")) {
                    if (mVideoLoaderInterface != null) {
                        mVideoLoaderInterface.onError();
                    }
                    Logger.log(DownloadVideo.class.getSimpleName(), "Server response code not 200");
                } else {
                    if (mVideoLoaderInterface != null) {
                        mVideoLoaderInterface.onLoad(path);
                    }
                }
            } else {
                if (mVideoLoaderInterface != null) {
                    mVideoLoaderInterface.onError();
                }
                Logger.log(DownloadVideo.class.getSimpleName(), "DownloadVideo path is null");
            }
        }
    }

    /**
     * The context is stored before execute, so the background task never sees it unset. Set the
     * listener before the download ends or the result is dropped.
     */
    public DownloadVideo(Context context, String url) {
        mContext = context;
        new Download().execute(url);
    }

    public void setVideoLoaderInterface(VideoLoaderInterface videoLoaderInterface) {
        mVideoLoaderInterface = videoLoaderInterface;
    }

}
