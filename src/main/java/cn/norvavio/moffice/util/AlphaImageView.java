/*
 * Draws this ImageView through a translucent layer when it should look dimmed.
 * refreshDrawableState picks the alpha from the enabled state, the pressed state and two flags,
 * then invalidates so that draw applies it before the normal image drawing.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下和非按下状态显示不同透明度，禁用的效果,包括6.0以上也会透明
 */
public class AlphaImageView extends ImageView{

    public AlphaImageView(Context context) {

        super(context);

    }

    /**
     * Layer alpha from 0 to 255 used by draw. Only refreshDrawableState changes it, and 255 means
     * no layer is drawn.
     */
    private int alpha = 255;

    private boolean pressAlphaEnabled = true;

    private boolean forceAlphaEffect = false;

    public void setPressAlphaEnabled(boolean enabled) {

        this.pressAlphaEnabled = enabled;

    }

    public AlphaImageView(Context context, AttributeSet attrs) {

        super(context, attrs);

        readAttributes(attrs);

    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        readAttributes(attrs);

    }



    private void readAttributes(AttributeSet attrs) {

        if(attrs != null) {

            // Reads android:enabled with a default of true, so a view declared disabled gets alpha
            // 71 once its state refreshes.
            setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true));

            setPressAlphaEnabled(attrs.getAttributeBooleanValue(null, "pressAlphaEnabled", true));

        }

    }



    @Override

    public void draw(Canvas canvas) {

        // At full opacity the layer is skipped and the image is drawn directly.
        if(255 != alpha) {

            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), alpha, 20);

        }

        super.draw(canvas);

    }



    @Override
    public void refreshDrawableState() {



        if (isEnabled()) {

            // On API 21 and above, an enabled view stays opaque even while pressed unless
            // forceAlphaEffect is set. Below that, a pressed view with pressAlphaEnabled gets 76.
            if (Build.VERSION.SDK_INT >= 21 && !forceAlphaEffect) {

                alpha = 255;

            } else {

                alpha = isPressed() && pressAlphaEnabled ? 76 : 255;

            }

        } else {

            // Disabled views are dimmed on every API level, whatever the flags say.
            alpha = 71;

        }



        super.refreshDrawableState();

        invalidate();



    }


    /**
     * Takes effect only at the next refreshDrawableState.
     */
    public void setForceAlphaEffect(boolean force){

        this.forceAlphaEffect = force;

    }



}
