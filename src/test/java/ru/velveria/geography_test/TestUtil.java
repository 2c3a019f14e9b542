package ru.velveria.geography_test;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Idles the main looper (where Glide and AsyncTask deliver) until a condition is met. */
public final class TestUtil {

    public interface Condition {
        boolean met();
    }

    public static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }

    /** Waits until the AsyncTasks queued so far have run: they run one at a time, in order. */
    public static void drainAsyncTasks() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                done.countDown();
                return null;
            }
        }.execute();
        assertTrue("the AsyncTask queue is still busy after 10 s", done.await(10, TimeUnit.SECONDS));
    }
}
