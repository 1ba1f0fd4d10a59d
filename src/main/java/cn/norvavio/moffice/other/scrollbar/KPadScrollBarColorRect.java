package cn.norvavio.moffice.other.scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class KPadScrollBarColorRect extends View {
    private int left = 0;
    private Paint paint = new Paint();
    private int width = 0;

    public KPadScrollBarColorRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
    }

    /**
     * Fills a band from left to left plus width across the full view height.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(this.left, 0.0f, this.left + this.width, getHeight(), this.paint);
    }

    /**
     * Places the band left pixels from the view's left edge, width pixels wide. It shows on the
     * next draw.
     */
    public void setBand(int left, int width) {
        this.left = left;
        this.width = width;
        invalidate();
    }

    /**
     * Takes a color resource id, not a color value. The new color shows on the next draw.
     */
    public void setColor(int colorId) {
        this.paint.setColor(getResources().getColor(colorId));
        invalidate();
    }
}
