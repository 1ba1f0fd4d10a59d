/*
 * Keeps one process-wide manager for the floating button and its tip, switching the button between
 * the alive state (1) and the sleep state (2) and removing both windows. getInstance caches the
 * first manager it makes, so a Context passed on later calls is ignored until destroy clears the
 * instance. The three Runnables wrap show, showSleep and hide for posting on the handler; the
 * sleep and hide ones act only while running is true.
 */
package cn.norvavio.moffice.other.floatingview;

import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

public class FloatingViewManager {
    private static FloatingViewManager instance;
    private Context context;
    private FloatingView floatingView;
    private FloatingTip tip;
    /**
     * A Handler built with no argument binds to the Looper of the thread that creates the manager,
     * so the first getInstance call must run on a thread that has a Looper.
     */
    private Handler handler = new Handler();
    private WindowManager windowManager;
    private int state;
    private boolean running = false;

    private FloatingViewManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static FloatingViewManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's Context is kept, and the static field holds it until
            // destroy.
            instance = new FloatingViewManager(context);
        }
        return instance;
    }

    private Runnable sleepRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                showSleep();
            }
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                hide();
            }
        }
    };

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    // 状态 1：活跃
    private void showAlive(){
        state = 1;
        if (floatingView != null) {
            floatingView.setDisplayState(1);
        }
    }

    // 状态 2：休眠
    private void showSleep() {
        state = 2;
        if (floatingView != null) {
            floatingView.setDisplayState(2);
        }
    }

    private void restore() {
        showAlive();
        onRestore();
    }

    private void onRestore() {
    }

    public void show() {
        try {
            // restore switches to the alive state before the running check, so show resets the
            // button to state 1 whenever one exists.
            restore();
            if (running) {
                return;
            }
        } catch(Exception e) {
        }
    }

    public void hide() {
        try {
            if (running) {
                // Pending sleep and hide posts are cancelled first so they cannot run against the
                // views being removed.
                handler.removeCallbacks(hideRunnable);
                handler.removeCallbacks(sleepRunnable);
                // If either removal throws, the exception is swallowed, and running and both view
                // fields keep their old values.
                windowManager.removeView(tip);
                windowManager.removeView(floatingView);
                tip = null;
                floatingView = null;
                running = false;
            }
        } catch(Exception e) {
        }
    }

    public void destroy() {
        hide();
        // Clearing the static lets the next getInstance call build a fresh manager with a new
        // Context.
        instance = null;
    }

    public void sleepNow() {
        try {
            // Runs the sleep step right away on the calling thread; like the posted version, it
            // does nothing unless running is true.
            sleepRunnable.run();
        } catch (Exception e) {
        }
    }
}
