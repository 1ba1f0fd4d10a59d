/*
 * Image view for chat message bubbles that draws the loaded image clipped to the shape of the
 * bubble background. On a redraw with no cached image, it paints the drawable into an offscreen
 * bitmap the size of the view. If the parent MsgImgFrameLayout's old background is a nine-patch,
 * it then uses that background as a DST_IN mask, so only the image pixels under the bubble's
 * opaque area stay visible. The result is kept as a weak reference and reused by later draws until
 * invalidate() drops it or memory pressure clears it.
 */
package cn.norvavio.work.echat.widgets.rongimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.widgets.MsgImgFrameLayout;

import io.rong.imkit.widget.AsyncImageViewNew;

import java.lang.ref.WeakReference;

public class MsgAsyncImageView extends AsyncImageViewNew {
    /**
     * Weakly held so the garbage collector can reclaim the composited bitmap; onDraw rebuilds it
     * when the reference has been cleared.
     */
    private WeakReference<Bitmap> cachedBitmap;
    private int backgroundColor;

    public MsgAsyncImageView(Context context) {
        // With this constructor backgroundColor stays 0, so the fill drawn behind the image is
        // fully transparent.
        super(context);
    }

    public MsgAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.backgroundColor = this.getResources().getColor(R.color.rc_normal_bg);
    }

    @Override
    public void invalidate() {
        this.cachedBitmap = null; // drop the cached bitmap so the next draw rebuilds it
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = this.cachedBitmap == null ? null : this.cachedBitmap.get();
        // A recycled bitmap cannot be drawn, so it is treated like a cleared cache and rebuilt.
        if(bitmap != null && !bitmap.isRecycled()) {
            canvas.drawColor(this.backgroundColor);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        } else {
            Drawable drawable = this.getDrawable();
            // The parent must be a MsgImgFrameLayout; any other parent makes this cast throw
            // ClassCastException during drawing.
            Drawable back = ((MsgImgFrameLayout)this.getParent()).getOldBack();
            int width = this.getWidth();
            int height = this.getHeight();
            // Before layout the size is 0 and a bitmap cannot be created, so nothing is drawn at
            // all.
            if(width <= 0 || height <= 0) {
                return;
            }
            Rect bounds = new Rect(0, 0, width, height);

            try {
                Bitmap cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas localCanvas = new Canvas(cache);
                if(drawable != null) {
                    drawable.setBounds(bounds);
                    drawable.draw(localCanvas);
                    // mask the image with the nine-patch bubble shape
                    if(back != null && back instanceof NinePatchDrawable) {
                        NinePatchDrawable nine = (NinePatchDrawable)back;
                        nine.setBounds(bounds);
                        // DST_IN keeps the image pixels already drawn and scales their alpha by
                        // the nine-patch's alpha, cutting the image to the bubble outline.
                        nine.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        nine.draw(localCanvas);
                    }

                    // Only a bitmap that has an image in it is cached; with no drawable, an empty
                    // bitmap is built and drawn again on every frame.
                    this.cachedBitmap = new WeakReference<>(cache);
                }

                canvas.drawColor(this.backgroundColor);
                canvas.drawBitmap(cache, 0.0F, 0.0F, null);
            } catch (OutOfMemoryError e) {
                canvas.drawColor(this.backgroundColor);
            }

        }
    }
}
