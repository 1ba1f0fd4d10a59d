package cn.norvavio.moffice.main.framework;

import android.view.View;

/**
 * One screen's content, shown by a BaseActivity.
 */
public interface Page {

    /**
     * The page's root view, built on the first call and the same view after.
     */
    View createView();

    int getTitleResId();

    String getTitle();
}
