/*
 * Holds the context, an inflater built from it and a dismiss callback; show does nothing, and
 * dismiss runs the callback when one was given.
 */
package cn.norvavio.moffice.main.local.flowtip;

import android.content.Context;
import android.view.LayoutInflater;

public class FlowTipView  {

    private Context context;
    private LayoutInflater inflater;
    private Runnable dismissCallback;

    public FlowTipView(Context context, Runnable dismissCallback) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.dismissCallback = dismissCallback;
    }

    public void show() {
    }

    public void dismiss() {
            if (dismissCallback != null) {
                dismissCallback.run();
            }
    }

}
