/*
 * Callback for loading a raw advert: the advert JSON on success, or an Error.
 */
package io.appstat.sdk.listener;

import io.appstat.sdk.model.Error;

import org.json.JSONObject;

public interface AdLoadClientListener {

    void onAdLoad(JSONObject advert);

    void onError(Error error);
}
