/*
 * Builds the farm body from the context on the calling thread, then posts it as JSON on a
 * background AsyncTask as soon as the object is constructed; no response is read.
 */
package io.appstat.sdk.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import io.appstat.sdk.provider.Params;

import org.json.JSONObject;

public class FarmUploadClient {

    @SuppressLint("StaticFieldLeak")
    public FarmUploadClient(Context context) {
        new AsyncTask<JSONObject, Void, Void>() {
            @Override
            protected Void doInBackground(JSONObject... jsonBody) {
                // A null body is skipped, so no request is made.
                if (jsonBody.length > 0 && jsonBody[0] != null) {
                    HttpClient.makeHttpPostJsonRequest("", jsonBody[0]);
                }
                return null;
            }
        }.execute(Params.getFarmBody(context));
    }
}
