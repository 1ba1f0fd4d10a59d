package cn.norvavio.moffice.other.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Turns a runnable into a dex-load callback that runs it once the load is done, unless the
 * calling activity has finished meanwhile.
 */
public class RunnableUtil {

    public static DexLoadCallback wrap(final Context context, final Runnable runnable) {
        return new DexLoadCallback() {
            @Override
            public void onStart(String moduleClassName) {
            }

            @Override
            public void onComplete() {
                if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                    runnable.run();
                }
            }

            @Override
            public View getView() {
                return null;
            }
        };
    }
}
