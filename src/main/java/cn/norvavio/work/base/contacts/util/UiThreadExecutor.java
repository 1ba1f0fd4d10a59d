/*
 * Shared main-looper Handler that posts, delays or cancels Runnables on the UI thread; all three
 * calls ignore a null Runnable.
 */
package cn.norvavio.work.base.contacts.util;

import android.os.Handler;
import android.os.Looper;

public class UiThreadExecutor {
    Handler mainHandler;

    private UiThreadExecutor() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static class Holder {
        static UiThreadExecutor INSTANCE = new UiThreadExecutor();
    }

    public static UiThreadExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public void post(Runnable r) {
        if (r != null) {
            mainHandler.post(r);
        }
    }

    public void postDelayed(Runnable r, long delay) {
        if (r != null) {
            mainHandler.postDelayed(r, delay);
        }
    }

    public void cancel(Runnable r) {
        if (r != null) {
            // removeCallbacks matches by object identity, so only pending posts of this same
            // Runnable instance are cancelled.
            mainHandler.removeCallbacks(r);
        }
    }
}
