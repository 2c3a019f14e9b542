/*
 * Sends the ad request body built from the context as an HTTPS POST on a background AsyncTask,
 * then passes the JSON reply to the listener or reports NO_FILL. Constructing the object is what
 * starts the request.
 */
package io.appstat.sdk.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import io.appstat.sdk.listener.AdLoadClientListener;
import io.appstat.sdk.model.Error;
import io.appstat.sdk.provider.Params;

import org.json.JSONObject;

/**
 * Advert download client. The method returns json with advert data.
 */
class AdLoadClient {

    private String params;

    private AdLoadClientListener mAdLoadClientListener;

    AdLoadClient(Context context, AdLoadClientListener adLoadClientListener) {
        params = Params.getAdPostBody(context);
        mAdLoadClientListener = adLoadClientListener;
        // Runs only after both fields are set, since the task reads them; onPostExecute then runs
        // on the main thread.
        new Load().execute();
    }

    @SuppressLint("StaticFieldLeak")
    class Load extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                return HttpClient.makeHttpsPostRequest("https://gateway.rtb-host.example/RTB/", params);
            } catch (Exception e) {
                // Any failure here becomes null, which onPostExecute reports as NO_FILL.
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject advert) {
            if (advert == null) {
                if (mAdLoadClientListener != null) {
                    mAdLoadClientListener.onError(new Error("NO_FILL"));
                }
            } else {
                if (mAdLoadClientListener != null) {
                    // A reply carrying a status key also counts as no fill; only replies without
                    // it reach onAdLoad.
                    if (!advert.has("status")) {
                        mAdLoadClientListener.onAdLoad(advert);
                    }
                    else {
                        mAdLoadClientListener.onError(new Error("NO_FILL"));
                    }
                }
            }
        }
    }
}
