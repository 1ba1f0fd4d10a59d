/*
 * Draws a filled circle with a drop shadow, both taken from a ShadowConfig. The constructor sets
 * the bounds to the config's total size, and onBoundsChange turns those bounds into a center
 * radius. draw then paints the config's circle radius around that center, using the paint's shadow
 * layer.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * shadow circle drawable with configured {@link ShadowConfig}
 */
public class ShadowCircleDrawable extends Drawable {
    private ShadowConfig config;
    private Paint paint;

    private int size;

    private float radius;
    private RectF bounds = new RectF();

    public ShadowCircleDrawable(Context context, ShadowConfig config, int c) {
        super();
        this.config = config;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(c);

        int dx = config.getShadowDx();
        int dy = config.getShadowDy();
        paint.setShadowLayer(config.getShadowRadius(), dx, dy, config.getShadowColor());

        // Setting square bounds here triggers onBoundsChange, so the center is known before the
        // first draw.
        size = this.config.getTotalSize(context);
        this.setBounds(0, 0, size, size);
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {

        int cr = config.getCircleRadius();
        if (cr < 0) {
            cr = 0;
        }
        // The center is (radius, radius) from the canvas origin; e.g. a 228px square centers at
        // 114, while the circle uses the smaller config radius, leaving the margin for the shadow.
        canvas.drawCircle(radius, radius, cr, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Empty or inverted bounds are ignored, and the previous center is kept.
        if (bounds.right - bounds.left <= 0 || bounds.bottom - bounds.top <= 0) {
            return;
        }

        this.bounds.left = bounds.left;
        this.bounds.right = bounds.right;
        this.bounds.top = bounds.top;
        this.bounds.bottom = bounds.bottom;

        radius = Math.min(
                (this.bounds.right - this.bounds.left) / 2,
                (this.bounds.bottom - this.bounds.top) / 2);

        invalidateSelf();
    }

    //not use
    @Override
    public void setAlpha(int alpha) {
    }


    //not use
    @Override
    public void setColorFilter(ColorFilter cf) {

    }
}
