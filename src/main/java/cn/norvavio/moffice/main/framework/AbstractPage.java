package cn.norvavio.moffice.main.framework;

import android.app.Activity;

/**
 * A page bound to the activity that shows it; the title comes from getTitleResId.
 */
public abstract class AbstractPage implements Page {

    protected Activity activity;

    public AbstractPage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getTitle() {
        int resId = getTitleResId();
        return resId == 0 ? "" : activity.getString(resId);
    }
}
