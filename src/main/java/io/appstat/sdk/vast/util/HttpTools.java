/*
 * Fires a background GET request for a URL and ignores the response; null or empty URLs send
 * nothing.
 */
package io.appstat.sdk.vast.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import io.appstat.sdk.network.HttpClient;

public class HttpTools {

    @SuppressLint("StaticFieldLeak")
    public static void httpGetURL(final String url) {
        if (!TextUtils.isEmpty(url)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        HttpClient httpClient = new HttpClient();
                        // Any exception from the request is swallowed, so a failed request leaves
                        // no trace and the caller is never told.
                        httpClient.makeGetRequest(url);
                    } catch (Exception e) {

                    }
                    return null;
                }

            }.execute();
        }
    }

}
