/*
 * Tints the icon's bitmap with one solid colour while the view is selected. setSelectedIconColor
 * stores the colour, builds a LightingColorFilter and turns tinting on. On every drawable state
 * change, drawableStateChanged applies that filter to the bitmap's paint when selected, or clears
 * it otherwise. Only non-stateful BitmapDrawables are changed.
 */
package cn.norvavio.work.homeview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 操作ImageView上图片的颜色，选中时给图片着色
 */
public class HomeTabIconView extends ImageView {
    private LightingColorFilter selectedColorFilter;
    private int selectedColor;
    /**
     * Stays false until setSelectedIconColor is called, so an icon that has never been given a
     * colour is never filtered.
     */
    private boolean tintEnabled;

    public HomeTabIconView(Context context) {
        super(context);
        selectedColor = 0;
        tintEnabled = false;
        selectedColorFilter = null;
    }

    public HomeTabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = 0;
        tintEnabled = false;
        selectedColorFilter = null;
    }

    public HomeTabIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedColor = 0;
        tintEnabled = false;
        selectedColorFilter = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public HomeTabIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        selectedColor = 0;
        tintEnabled = false;
        selectedColorFilter = null;
    }

    @Override protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = getDrawable();

        // Stateful drawables are left alone because they change their own look per state, and
        // other drawable types have no Paint to filter.
        if (drawable != null && !drawable.isStateful() && (drawable instanceof BitmapDrawable)) {
            if (tintEnabled && isSelected()) {
                ((BitmapDrawable) drawable).getPaint().setColorFilter(selectedColorFilter);
            } else {
                ((BitmapDrawable) drawable).getPaint().setColorFilter(null);
            }
        }
    }

    /**
     * 设置选中时的图标颜色
     */
    public void setSelectedIconColor(int iconColor) {
        selectedColor = iconColor;
        tintEnabled = true;
        // A multiply of black zeroes each pixel's RGB, and the added colour then fills it while
        // alpha is kept; for example, a pixel 0x80FF8800 with iconColor 0xFF2196F3 becomes
        // 0x802196F3, so the icon's shape is filled with the chosen colour.
        selectedColorFilter = new LightingColorFilter(Color.BLACK, iconColor);
    }

}
