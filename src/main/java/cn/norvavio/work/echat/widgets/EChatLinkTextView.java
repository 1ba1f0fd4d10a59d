/*
 * A LinkTextView subclass whose constructors pass straight through and which resets its text color
 * to the primary text color each time a background resource is set.
 */
package cn.norvavio.work.echat.widgets;

import android.content.Context;
import android.util.AttributeSet;

import cn.norvavio.work.echat.R;

import io.rong.imkit.model.LinkTextView;

/**
 * 重载几个LinkTextView的方法
 *
 */
public class EChatLinkTextView extends LinkTextView {
    public EChatLinkTextView(final Context context) {
        super(context);
    }

    public EChatLinkTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EChatLinkTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int focusable) {
        super.setBackgroundResource(focusable);
        // The color is set after the background call, so this color is the one that holds.
        setTextColor(getResources().getColor(R.color.rc_text_color_primary));
    }
}
