/*
 * Caps the measured height of the dialog's root layout once setLimitHeight(true) is called. The
 * cap is three quarters of the screen height plus shadow room on both sides. onMeasure measures
 * normally, then measures again with an exact height only when the first result is too tall.
 */
package cn.norvavio.work.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.util.DeviceUtil;

public class KCustomDialogParentLayout extends LinearLayout {

    private boolean limitHeight = false;
    private float heightRatio = 0.75F;
    private int shadowPadding;

    /**
     * @param context
     * @param attrs
     */
    public KCustomDialogParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shadow room in pixels: the elevation dimension plus one dp. For example, a 4 px
        // elevation at density 2 gives 6.
        shadowPadding = (int) (getResources().getDimension(
                R.dimen.phone_public_dialog_shadow_elevation) + 1 * DeviceUtil
                .getDensity(context));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (limitHeight) {
            int currentHeight = getMeasuredHeight();
            int maxHeight = (int) (heightRatio * DeviceUtil
                    .getScreenHeight(getContext()))
                    + 2 * shadowPadding;
            if (currentHeight > maxHeight) {
                // For example, a screen height of 1600 and a shadowPadding of 6 give a cap of
                // 1212, so a 1500 px result is re-measured to exactly 1212.
                super.onMeasure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(maxHeight,
                                MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * @param limitHeight
     */
    public void setLimitHeight(boolean limitHeight) {
        this.limitHeight = limitHeight;
    }
}
