package cn.norvavio.moffice.main.common;

import android.app.Activity;
import android.content.Context;

import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;

/**
 * The office's first start: until a home screen has come up once, a start through the router is
 * a required one.
 */
public class CommonStartHelper {

    public static boolean isStartRequired(Context context, boolean fromHome) {
        return PersistentsMgr.getDefault().getBoolean(PersistentPublicKeys.PUBLIC_FIRST_START, true);
    }

    /**
     * Called when a home screen is ready: the first start ends here. True once it has.
     */
    public static boolean checkStartState(Activity activity, boolean fromHome) {
        if (isStartRequired(activity, fromHome)) {
            PersistentsMgr.getDefault().putBoolean(PersistentPublicKeys.PUBLIC_FIRST_START, false);
        }
        return true;
    }
}
