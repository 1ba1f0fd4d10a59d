/*
 * A FrameLayout that keeps the Context it was built with and an integer position for callers to
 * set and read back; it adds no layout or drawing of its own.
 */
package cn.norvavio.work.echat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UserListViewItem extends FrameLayout {
    private Context context = null;
    private int position = 0;

    public UserListViewItem(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Chains to the three-argument constructor with style 0, so the context is stored twice with
     * the same value.
     */
    public UserListViewItem(Context context, AttributeSet set) {
        this(context, set, 0);
        this.context = context;
    }

    public UserListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public int getPosition() {
        return position;
    }

    public void setPostion(int position) {
        this.position = position;
    }
}
