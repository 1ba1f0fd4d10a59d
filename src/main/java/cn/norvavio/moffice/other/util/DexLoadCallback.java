package cn.norvavio.moffice.other.util;

import android.view.View;

/**
 * Told when an editor's dex starts loading and when it is in.
 */
public interface DexLoadCallback {
    void onStart(String moduleClassName);

    void onComplete();

    /**
     * The clicked view that asked for the load, or null.
     */
    View getView();
}
