package io.appstat.sdk;

import android.app.Application;

import io.appstat.sdk.analytics.LifecycleListener;
import io.appstat.sdk.provider.Params;

/**
 * SDK entry point: keeps the site id for the request bodies and starts the analytics.
 */
public class AppStatIO {

    public AppStatIO(Application application, int siteId) {
        Params.setSiteId(siteId);
        // The listener registers itself on the application.
        new LifecycleListener(application);
    }
}
