/*
 * Base activity that links each instance to TitleBarKeeper. On creation it initializes
 * StatusBarHelper and registers the activity, and on destruction it unregisters it. On Lollipop or
 * later an InsetsHelper reports window insets to onInsets. onInsets records whether the stable top
 * inset is positive and asks TitleBarKeeper to update the decor view. The recorded flag is applied
 * again each time the window regains focus. Activity results are forwarded to every listener in a
 * list, in insertion order.
 */
package cn.norvavio.moffice.other.contextmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.moffice.other.StatusBarHelper;

import java.util.Vector;

public class BaseActivity extends Activity implements InsetsHelper.InsetsCallback {
    public interface ActivityResultListener {
        /**
         * On result received
         *
         * @param requestCode the request code
         * @param resultCode  the result code
         * @param data        the data
         */
        public void onResultReceived(int requestCode, int resultCode, Intent data);
    }

    private Vector<ActivityResultListener> activityResultListeners = new Vector<ActivityResultListener>();
    private InsetsHelper helper;

    /**
     * Stays null until the first insets callback, so onWindowFocusChanged applies nothing before
     * insets are known.
     */
    private Boolean inMultiWindow = null;

    @Override
    public void onInsets(InsetsHelper.InsetsProvider insets) {
        // A positive stable top inset is what counts as multi-window here; this value also feeds
        // the isVisibleInParentRect argument of update.
        inMultiWindow = insets.getStableInsetTop() > 0;

        TitleBarKeeper.update(this, getWindow().getDecorView(), inMultiWindow);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Don't need to update.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for (ActivityResultListener resultHandler : activityResultListeners) {
            resultHandler.onResultReceived(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.init(this);
        TitleBarKeeper.register(this);

        // On older versions no helper is created and nothing in this class sets inMultiWindow, so
        // focus changes there leave the title bar alone.
        if (InsetsHelper.isLollipopOrLater()) {
            this.helper = new InsetsHelper();
            this.helper.setInsetsCallback(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        TitleBarKeeper.unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The update is repeated on focus gain only, and only once the insets callback has
        // supplied a value.
        if (hasFocus && inMultiWindow != null) {
            TitleBarKeeper.update(this, getWindow().getDecorView(), inMultiWindow);
        }
    }

}
