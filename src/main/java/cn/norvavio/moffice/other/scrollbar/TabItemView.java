/*
 * Builds one tab: a horizontal layout holding a single centered title that fills it, with its text
 * size taken from a pad or phone dimension. Besides the title, it keeps three color resource ids
 * that the tab strip reads on selection: one for selected text, one for the underline and a
 * default for unselected tabs. These ids go straight to getColorStateList, so each must name a
 * color or a color state list.
 */
package cn.norvavio.moffice.other.scrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.res.R;

public class TabItemView extends LinearLayout {
    private int defaultUnderLineColor;
    /**
     * A value of -1 means there is no separate selected color, so the selected tab uses its
     * underline color instead.
     */
    private int selectedColor;
    private TextView titleView;
    /**
     * Starts at 0, which is no resource, so it must be set before the tab is selected unless a
     * selected color is given.
     */
    private int underLineColor;

    public TabItemView(Context context) {
        this(context, null);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.titleView = new TextView(getContext());
        this.defaultUnderLineColor = -1;
        this.selectedColor = -1;
        this.titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.titleView.setGravity(Gravity.CENTER);
        // Size is in raw pixels, taken from a pad or phone dimension resource.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(DeviceUtil.isPad(getContext()) ? R.dimen.pad_home_title_larger_size : R.dimen.phone_documentmanager_homepage_listview_item_text_default_size));
        addView(this.titleView);
    }

    /**
     * Aligns the title text, not the layout's children.
     */
    public void setGravity(int gravity) {
        this.titleView.setGravity(gravity);
    }

    public int getDefaultUnderLineColor() {
        // A value of -1 means unset. The first read picks a pad or phone color resource and caches
        // it, so setting -1 again restores that choice.
        if (this.defaultUnderLineColor == -1) {
            int i;
            if (DeviceUtil.isPad(getContext())) {
                i = R.color.pad_home_titlebar_text_color;
            } else {
                i = R.color.phone_public_default_text_color;
            }
            this.defaultUnderLineColor = i;
        }
        return this.defaultUnderLineColor;
    }

    public void setDefaultUnderLineColor(int defaultUnderLineColor) {
        this.defaultUnderLineColor = defaultUnderLineColor;
    }

    public int getSelectedColor() {
        return this.selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public TabItemView setTitle(String title) {
        this.titleView.setText(title);
        return this;
    }

    public TabItemView setTextSize(int unit, float value) {
        if (this.titleView != null) {
            this.titleView.setTextSize(unit, value);
        }
        return this;
    }

    public TabItemView setTextColorRes(int colorRes) {
        this.titleView.setTextColor(getResources().getColorStateList(colorRes));
        return this;
    }

    public TabItemView setUnderLineColor(int underLineColor) {
        this.underLineColor = underLineColor;
        return this;
    }

    public int getUnderLineColor() {
        return this.underLineColor;
    }
}
