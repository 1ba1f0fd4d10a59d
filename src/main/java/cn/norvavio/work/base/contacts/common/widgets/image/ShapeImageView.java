/*
 * Base image view that can draw its bitmap as a circle in two styles. When isShape is true, onDraw
 * draws a ring style: a filled disc in a palette colour with a smaller scaled copy of the bitmap
 * centred on it. Otherwise, if isCircleAllowed holds and the drawable is a BitmapDrawable, the
 * bitmap is stretched to the clip bounds and clipped to a circle through a shader. Any other case
 * draws as a normal ImageView. Subclasses decide both flags and supply the resource-loading
 * methods.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.norvavio.work.base.R;

public abstract class ShapeImageView extends ImageView{

    /**
     * Static and reassigned by every constructor, so all instances share the values of the latest
     * one built.
     */
    private static volatile TypedArray colors;
    private static volatile int defaultColor;

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();
        colors = resources.obtainTypedArray(R.array.public_file_colors);
        defaultColor = resources.getColor(R.color.public_file_default_color);
    }

    public abstract boolean isShape();

    public abstract boolean isCircleAllowed();

    public abstract void setDefaultDrawable(Drawable drawable);

    public abstract void setDefaultDrawable(int resId);

    public abstract void setPlaceHolderImage(int resId);

    public abstract void setResource(final ImageKey ownResource);

    @Override
    protected void onDraw(Canvas canvas) {
        if (isShape()){
            drawCircleBitmap(canvas);
        } else {
            if (isCircleAllowed()) {
                final Drawable drawable = getDrawable();

                Rect rect = new Rect();
                canvas.getClipBounds(rect);

                // Only a BitmapDrawable takes the circle path; anything else falls through to
                // normal drawing.
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                    // The radius comes from the width alone, and the circle is centred at (radius,
                    // radius).
                    int radius = rect.width() / 2;
                    BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                    Matrix matrix = new Matrix();
                    // Scales by clip size over bitmap size: a 200 px wide bitmap in a 100 px clip
                    // gets 0.5.
                    matrix.postScale(1.0f / ((float) bitmap.getWidth() / rect.width()),
                            1.0f / ((float) bitmap.getHeight() / rect.height()));
                    bitmapShader.setLocalMatrix(matrix);

                    final Paint paint = getPaint();
                    paint.reset();   // reset FIRST
                    paint.setAntiAlias(true);
                    paint.setShader(bitmapShader);

                    canvas.drawCircle(radius, radius, radius, paint);
                    return;
                }
            }
            super.onDraw(canvas);
        }
    }

    private void drawCircleBitmap(Canvas canvas){
        final Drawable drawable = getDrawable();

        Rect rect = new Rect();
        canvas.getClipBounds(rect);

        // In ring style, a drawable that is not a BitmapDrawable draws nothing.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            final float radius = Math.min(rect.width() / 2.0f, rect.height() / 2.0f);
            // Example: a 100x100 view gives radius 50 and circleSize 50 * 1.3 - 5.6 = 59.4, so the
            // bitmap sits (100 - 59.4) / 2 = 20.3 in from each edge.
            final float circleSize = radius * 1.3f - 5.6f;

            Matrix matrix = new Matrix();
            final float scale = circleSize / bitmap.getWidth();

            matrix.postScale(scale, circleSize / bitmap.getHeight());

            final Paint paint = getPaint();
            paint.reset();   // reset FIRST
            paint.setStrokeWidth(5.6f);
            paint.setAntiAlias(true);
            paint.setColor(pickColor());

            canvas.drawCircle(radius, radius, radius, paint);

            // clear previous
            paint.reset();   // reset FIRST
            paint.setAntiAlias(true);

            float h = (rect.width() - circleSize) / 2.0f;
            float v = (rect.height() - circleSize) / 2.0f;

            // A scaled copy of the bitmap is created on every draw.
            canvas.drawBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true),
                        h, v, paint);
        }
    }

    private Paint paint;

    /**
     * Always the palette's first colour, or defaultColor when that entry is missing.
     */
    private int pickColor() {
        return colors.getColor(0, defaultColor);
    }

    /**
     * One Paint per view, created on first use; callers reset it before each use.
     */
    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        return paint;
    }

}
