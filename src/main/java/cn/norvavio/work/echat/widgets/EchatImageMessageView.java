/*
 * Sizes a chat image bubble to the loaded picture's aspect ratio, and rounds the corners of plain
 * bitmaps. Both entry points call initSizes and then updateLayoutForBitmap: setImageDrawable for
 * Glide bitmap drawables, and setImageBitmap. updateLayoutForBitmap picks a tall, wide or square
 * rule and writes the result into the view's current LayoutParams. GIF drawables are flagged but
 * leave the layout alone. The size limits are dp values converted to pixels once, on first use.
 */
package cn.norvavio.work.echat.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.norvavio.work.echat.R;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public class EchatImageMessageView extends ImageView {
    private static final String TAG = "EchatImageMessageView";
    private Context context;
    /**
     * minHeight, baseWidth, baseHeight and maxSize are pixel sizes filled by initSizes; they stay
     * zero until it runs.
     */
    private float minHeight;
    private float baseWidth;
    private float minShortSide = 0;//短边最小长度
    private float baseHeight;
    private float maxSize;
    private boolean isGif = false;
    /**
     * Guards initSizes so the conversion happens once, using the density at that moment.
     */
    private boolean sizesReady = false;

    public EchatImageMessageView(Context context) {
        super(context);
        this.context = context;
    }

    public EchatImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EchatImageMessageView);
        minShortSide = typedArray.getDimension(R.styleable.EchatImageMessageView_EchatMinShortSideSize, 80);
        // Only the XML constructor sets center-crop, so the picture fills the computed bubble and
        // any overflow is cropped.
        setScaleType(ScaleType.CENTER_CROP);
        Log.d(TAG, "initDefault density: " + this.context.getResources().getDisplayMetrics().density);
    }

    private void initSizes() {
        if (!sizesReady) {
            //尺寸以dp为单位，按屏幕密度换算成像素
            float density = context.getResources().getDisplayMetrics().density;
            maxSize = 188 * density;
            baseHeight = 112 * density;
            minHeight = 82 * density;
            baseWidth = 165 * density;

            sizesReady = true;
        }
    }

    /**
     * isGif is reset on every call so the flag from an earlier drawable does not carry over. Only
     * the GlideBitmapDrawable branch changes the layout.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        isGif = false;
        if (drawable instanceof GifDrawable) {
            isGif = true;
        } else if (drawable instanceof GlideBitmapDrawable) {
            initSizes();
            // The bitmap inside the Glide drawable is used as it is; no corner rounding happens on
            // this path.
            updateLayoutForBitmap(((GlideBitmapDrawable) drawable).getBitmap());
        }

        super.setImageDrawable(drawable);
    }

    private void updateLayoutForBitmap(Bitmap bitmap) {
        // A null bitmap leaves the current layout unchanged.
        if (bitmap == null) {
            return;
        }

        // Height over width as a float; the multiplications by one change nothing. Example: 300
        // wide by 450 high gives 1.5, a tall image.
        float ratio = (float) bitmap.getHeight() * 1 / (float) bitmap.getWidth() * 1;

        if (ratio > 1) {
            layoutTall(bitmap, ratio);
        } else if (ratio < 1) {
            layoutWide(bitmap, ratio);
        } else {
            layoutSquare(bitmap, ratio);
        }
    }

    //竖图：宽固定，高按比例，过高时取最大高度
    private void layoutTall(Bitmap bitmap, float ratio) {
        int h;
        int w;

        // Width is baseHeight, 112dp. Example at density 2: ratio 1.5 gives height round(224 ×
        // 1.5) = 336 and width 224. A ratio of 1.66 or more caps the height at maxSize, 376.
        if (ratio < 1.66f) {
            h = Math.round(baseHeight * ratio);
            w = (int) baseHeight;
        } else {
            h = (int) maxSize;
            w = (int) baseHeight;
        }

        // Changes the existing params in place, so the view must already have them, as it does
        // once added to a parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = h;
        lp.width = w;
        setLayoutParams(lp);
    }

    //横图：宽固定，高按比例，过扁时取最小高度
    private void layoutWide(Bitmap bitmap, float ratio) {
        int h;
        int w;

        // Width is baseWidth. Example at density 2: 400 by 300 gives ratio 0.75, width 330 and
        // height round(247.5) = 248. A ratio of 0.5 or less fixes the height at minHeight, 164.
        if (ratio < 1 && ratio > 0.5) {
            w = (int) baseWidth;
            h = Math.round(w * ratio);
        } else {
            w = (int) baseWidth;
            h = (int) minHeight;
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = h;
        lp.width = w;
        setLayoutParams(lp);
    }

    //高=82dp
    private void layoutSquare(Bitmap bitmap, float ratio) {
        int w;
        int h;

        // Scales so the height equals minHeight, and the width keeps the bitmap's proportion.
        // Example at density 2: 500 by 500 gives sides ≈ 3.05 and width round(500 / 3.05) = 164.
        float sides = (float) bitmap.getHeight() / minHeight;
        w = Math.round(bitmap.getWidth() / sides);
        h = (int) minHeight;

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = h;
        lp.width = w;
        setLayoutParams(lp);
    }

    //圆角化处理
    public Bitmap roundCorners(Bitmap bitmap, int pixel) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only this colour's alpha matters: SRC_IN keeps the source bitmap's colours wherever the
        // rounded rect was drawn opaque.
        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixel;

        paint.setAntiAlias(true);
        // Clears the new ARGB_8888 canvas to fully transparent, so the corners outside the rounded
        // rect stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and target rects are equal, so pixels map 1:1 and only those inside the rounded
        // rect survive.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        initSizes();
        // Rounds with a 10px radius. The copy keeps the source's dimensions, so the layout
        // computed from it matches the original.
        Bitmap roundedCornerBitmap = bitmap == null ? null : roundCorners(bitmap, 10);
        updateLayoutForBitmap(roundedCornerBitmap);

        super.setImageBitmap(roundedCornerBitmap);
    }
}
