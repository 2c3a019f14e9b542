package io.appstat.sdk.analytics;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the task on the main looper every INTERVAL ms between start() and stop().
 */
class Repeater {

    private static final long INTERVAL = 60000;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTask;

    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTask.run();
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    Repeater(Runnable task) {
        mTask = task;
    }

    void start() {
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, INTERVAL);
    }

    void stop() {
        mHandler.removeCallbacks(mTick);
    }
}
