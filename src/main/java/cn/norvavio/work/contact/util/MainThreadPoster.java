/*
 * Single shared object that posts Runnables to a Handler on the main Looper, so they run later on
 * the main thread in the order posted.
 */
package cn.norvavio.work.contact.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadPoster() {
    }

    public static MainThreadPoster getInstance() {
        return MainThreadPoster.InstanceHolder.instance;
    }

    /**
     * The JVM initialises this holder on the first getInstance call, and does so only once even
     * across threads.
     */
    private static class InstanceHolder {
        static MainThreadPoster instance = new MainThreadPoster();
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

}
