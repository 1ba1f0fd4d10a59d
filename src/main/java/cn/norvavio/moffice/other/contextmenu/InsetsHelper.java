/*
 * Hooks a window's decor view so that each insets dispatch wraps the WindowInsets in a
 * StableInsets and passes it to the registered InsetsCallback, which then sees only the stable top
 * inset. setInsetsCallback resolves the activity's window and defers to applyInsetsCallback, and
 * both return false without registering anything when an argument is null.
 */
package cn.norvavio.moffice.other.contextmenu;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public class InsetsHelper {
    private InsetsCallback callback;

    public interface InsetsProvider {
        int getStableInsetTop();
    }

    public interface InsetsCallback {
        void onInsets(InsetsProvider insetsProvider);
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public boolean setInsetsCallback(Activity activity, InsetsCallback insetsCallback) {
        return (activity == null || insetsCallback == null) ? false : applyInsetsCallback(activity.getWindow(), insetsCallback);
    }

    public boolean applyInsetsCallback(Window window, InsetsCallback insetsCallback) {
        if (window == null || insetsCallback == null) {
            return false;
        }

        // The listener reads this field at dispatch time, so a later registration on the same
        // helper replaces the callback for every window it was attached to.
        this.callback = insetsCallback;
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                InsetsHelper.this.callback.onInsets(new StableInsets(windowInsets));
                // Passing the insets on to the view's default handling keeps the decor view
                // applying them as it would without a listener.
                return view.onApplyWindowInsets(windowInsets);
            }
        });
        return true;
    }

    private static class StableInsets implements InsetsProvider {
        private final WindowInsets insets;

        private StableInsets(WindowInsets windowInsets) {
            this.insets = windowInsets;
        }

        public int getStableInsetTop() {
            return this.insets.getStableInsetTop();
        }
    }
}
