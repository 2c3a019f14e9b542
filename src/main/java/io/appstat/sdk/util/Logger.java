/*
 * Reports ad events over HTTP. send issues one GET for an event URL on an AsyncTask so the caller
 * never waits, and sendVast passes each URL of a VAST tracking list to HttpTools.httpGetURL in
 * list order. Both route diagnostics through log, whose body is empty.
 */
package io.appstat.sdk.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import io.appstat.sdk.network.HttpClient;
import io.appstat.sdk.vast.util.HttpTools;

import java.util.List;

public class Logger {

    private static final boolean DEBUG = false;

    public Logger() {
    }

    // Logging output is disabled.
    public static void log(String tag, String message) {
    }

    @SuppressLint("StaticFieldLeak")
    public static void send(final String event) {
        log(Logger.class.getSimpleName(), event);
        // The GET runs in doInBackground, off the calling thread. Any exception from building the
        // client or making the request is caught and dropped, so a failed event is neither retried
        // nor reported.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    log("Event", event);
                    HttpClient client = new HttpClient();
                    client.makeGetRequest(event);
                } catch (Exception e) {
                }
                return null;
            }
        };
        task.execute();
    }

    public static void sendVast(List<String> list) {
        // A null list sends nothing and only reaches the empty log.
        if (list != null) {
            for (String url : list) {
                log("VAST_EVENT", "firing url:" + url);
                HttpTools.httpGetURL(url);
            }
        } else {
            log("VAST_EVENT", "url list is null");
        }
    }
}
