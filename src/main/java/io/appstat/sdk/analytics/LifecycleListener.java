/*
 * Tracks which activity is in the foreground and ties a Sender's ping cycle to it. Created,
 * started and resumed callbacks record the activity and restart the Sender if it was stopped.
 * Paused, stopped and destroyed callbacks for that same activity clear it, send one final ping and
 * stop the Sender. Construction builds the Sender, which pings at once, and registers for
 * lifecycle callbacks. It then looks up the advertising id off the main thread and, after that
 * attempt, creates a FarmUploadClient once, guarded by a stored "card" flag.
 */
package io.appstat.sdk.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import io.appstat.sdk.network.FarmUploadClient;
import io.appstat.sdk.provider.Advertising;
import io.appstat.sdk.util.Preference;

public class LifecycleListener implements Application.ActivityLifecycleCallbacks {

    private Context mContext;
    private Activity mActivity = null;
    private Sender mSender;

    public LifecycleListener(Application application) {
        // Sender's constructor already sends a ping, so building the listener reports once before
        // any activity callback arrives.
        mSender = new Sender(application.getApplicationContext());
        application.registerActivityLifecycleCallbacks(this);
        mContext = application.getApplicationContext();
        getAdvertisingId();
    }

    @SuppressLint("StaticFieldLeak")
    private void getAdvertisingId() {
        // The id lookup's result is discarded and any exception is swallowed, so onPostExecute
        // runs on the main thread whether or not the lookup succeeded.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Advertising.getAdvertisingIdInfo(mContext);
                } catch (Exception ignore) { /* ignore */ }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!Preference.getBoolean(mContext, "card")) {
                    // The flag is written before the client is built, so a later launch that reads
                    // it as set skips creating the client.
                    Preference.setBoolean(mContext, "card");
                    new FarmUploadClient(mContext);
                }
            }
        }.execute();
    }

    /**
     * Equivalent to returning mActivity: the last activity created, started or resumed, or null
     * after that activity paused, stopped or was destroyed.
     */
    public Activity getActivity() {
        if (mActivity != null) {
            return mActivity;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;

        if (mSender != null) {
            if (!mSender.isRun()) {
                mSender.start();
            }
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActivity = activity;

        if (mSender != null) {
            if (!mSender.isRun()) {
                mSender.start();
            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = activity;

        if (mSender != null) {
            if (!mSender.isRun()) {
                mSender.start();
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pause clears mActivity, so the later stop and destroy callbacks for the same activity no
        // longer match and send no second ping. A pause from any activity other than the recorded
        // one leaves the Sender running.
        if (mActivity == activity) {
            mActivity = null;
            if (mSender != null) {
                if (mSender.isRun()) {
                    mSender.sendLastPing();
                    mSender.stop();
                }
            }
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
            if (mSender != null) {
                if (mSender.isRun()) {
                    mSender.sendLastPing();
                    mSender.stop();
                }
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { /* ignore */ }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
            if (mSender != null) {
                if (mSender.isRun()) {
                    mSender.sendLastPing();
                    mSender.stop();
                }
            }
        }
    }

}
