/*
 * Base frame that hosts one content view for the floating action menu. Subclasses react to new
 * content through onContentSet and may override init, show and hide.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class FloatingContentLayout extends FrameLayout {
    protected RapidFloatingActionListener listener;
    private View contentView;

    public FloatingContentLayout(Context context) {
        super(context);
        // init runs inside the constructor, so a subclass override runs before that subclass's own
        // field initializers.
        this.init();
    }

    public FloatingContentLayout setContentView(View v) {
        // A null view is ignored and the previous content stays in place.
        if (v != null) {
            this.contentView = v;
            this.removeAllViews();
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.setLayoutParams(params);
            this.addView(this.contentView);
            this.onContentSet(this.contentView);
        }

        return this;
    }

    protected void init() {
    }

    public void show() {
    }

    protected abstract void onContentSet(View view);

    public void hide() {
    }

    protected void setOnRapidFloatingActionListener(RapidFloatingActionListener l) {
        this.listener = l;
    }
}
