/*
 * Posts a statistics body built by Params to a fixed gateway URL on a background task, once at
 * construction and again on each sendLastPing. It also keeps a run flag that start and stop toggle
 * alongside a Repeater.
 */
package io.appstat.sdk.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import io.appstat.sdk.network.HttpClient;
import io.appstat.sdk.provider.Connectivity;
import io.appstat.sdk.provider.Params;

class Sender {

    private Context mContext;
    private Repeater mRepeater;
    /**
     * Starts true, so the first created, started or resumed callback after construction sees the
     * Sender running and skips start; start is only called after a stop.
     */
    private boolean isRun = true;

    Sender(Context context) {
        mContext = context;
        sendPing();
        mRepeater = new Repeater(new Runnable() {
            @Override
            public void run() { /* ignore */ }
        });

    }

    void stop() {
        if (mRepeater != null) {
            isRun = false;
            mRepeater.stop();
        }
    }

    void start() {
        if (mRepeater != null) {
            isRun = true;
            mRepeater.start();
        }
    }

    boolean isRun() {
        return isRun;
    }

    void sendLastPing() {
        sendPing();
    }

    @SuppressLint("StaticFieldLeak")
    private void sendPing() {
        // With no connection the ping is dropped, not queued, and the HTTP response is ignored
        // either way.
        if (Connectivity.isConnected(mContext)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    HttpClient.makeHttpPostRequest("https://gateway.analytics.example/input/", Params.getStatPostBody(mContext));
                    return null;
                }
            }.execute();
        }
    }

}
