/*
 * Draws a watermark over its bounds with three layers: a tiled bitmap of the session user id, five
 * rotated copies of another session id string, and a chain of dots whose columns follow the user
 * id's decimal digits. The constructor builds the tile and the digit list in static fields and
 * rebuilds them only when the session user id changes. draw then paints tiles, labels and dots
 * inside the bounds from setBounds, which must be called before the first draw. Static helpers set
 * view backgrounds to transparent or white.
 */
package cn.norvavio.work.base.contacts.common.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.session.SessionHolder;

import java.util.ArrayList;
import java.util.Collections;

public class DimWatermarkDrawable extends Drawable {

    /**
     * Color of the rotated labels and the dots; subclasses can change it in onBeforeDraw.
     */
    protected int red = 0xF7;
    protected int green = 0xF7;
    protected int blue = 0xF7;

    /**
     * These statics are shared by every instance. The tile and digits are rebuilt when the seed
     * changes. backgroundColor is overwritten by each constructor, so the latest value applies to
     * all instances.
     */
    private static Bitmap tileBitmap = null;
    private static String tileSeed;
    private static int backgroundColor;
    private static ArrayList<Integer> digits;
    private final String sessionId;
    private final float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;

    public DimWatermarkDrawable(int intrinsicWidth, int intrinsicHeight, int background) {
        backgroundColor = background;
        paint = new Paint();
        paint.setAntiAlias(true);
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;

        sessionId = SessionHolder.getNickname();

        seed = SessionHolder.getUserId();

        // A null session id never triggers a rebuild. The tile keeps the background color of the
        // constructor that built it, so later instances with another background reuse the old tile
        // until the id changes.
        boolean reseed = seed != null && !seed.equals(tileSeed);
        if (tileBitmap == null || reseed) {
            tileBitmap = createTileBitmap(seed);
        }
        if (digits == null || reseed) {
            tileSeed = seed;
            digits = new ArrayList<Integer>();
            int n;
            // Numeric ids are used as they are; other ids fall back to their hash code. Digits are
            // collected least significant first and then reversed, so "1203" gives [1, 2, 0, 3]. A
            // zero or negative value leaves the list empty, and then no dots are drawn.
            try {
                n = Integer.parseInt(seed);
            } catch (NumberFormatException ex) {
                n = seed.hashCode();
            }
            while (n > 0) {
                digits.add(n % 10);
                n /= 10;
            }
            Collections.reverse(digits);
        }
    }

    /**
     * The tile is the text bounds plus 72 pixels in each dimension, with the text centered: 100 by
     * 20 text gives a 172 by 92 bitmap with the text drawn from x 36, y 56. The text color is the
     * packed background int minus 0xFF, so 0xFFF7F7F7 gives 0xFFF7F6F8.
     */
    private Bitmap createTileBitmap(String uid) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize((int) (12 * density));
        paint.setColor(backgroundColor - 0xFF);

        Rect r = new Rect();
        paint.getTextBounds(uid, 0, uid.length(), r);

        int textWidth = r.width();
        int textHeight = r.height();
        int width = textWidth + 72;
        int height = textHeight + 72;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        int x = (bitmap.getWidth() - textWidth) / 2;
        int y = (bitmap.getHeight() + textHeight) / 2;
        canvas.drawText(uid, x, y, paint);

        return bitmap;
    }

    private Paint paint;
    private final int intrinsicWidth;
    private final int intrinsicHeight;
    private String seed;
    private RectF bounds;


    /**
     * Gives the container and every nested ViewGroup a fully transparent background; children that
     * are not groups keep theirs.
     */
    public static void setTransparentBackground(ViewGroup ctn) {
        ctn.setBackgroundColor(Color.argb(0, 0xFF, 0x00, 0xFF));
        for (int i = 0; i < ctn.getChildCount(); ++i) {
            View view = ctn.getChildAt(i);
            if (view instanceof ViewGroup) {
                view.setBackgroundColor(Color.argb(0, 0xFF, 0x00, 0xFF));
                setTransparentBackground((ViewGroup) view);
            }
        }
    }

    public static void setWhiteBackground(ViewGroup ctn) {
        ctn.setBackgroundColor(Color.argb(255, 255, 255, 255));
    }

    /**
     * Hook run in draw after paint gets the background color and before anything is drawn; the
     * default does nothing.
     */
    protected void onBeforeDraw() {
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(backgroundColor);

        onBeforeDraw();

        // Ceiling division gives the tile count that covers the bounds: width 1000 with 172-pixel
        // tiles gives (1000 + 171) / 172 = 6. Tiles start at the canvas origin, not at the bounds'
        // left and top.
        int targetWidth = (int) (bounds.width() + tileBitmap.getWidth() - 1) / tileBitmap.getWidth();
        int targetHeight = (int) (bounds.height() + tileBitmap.getHeight() - 1) / tileBitmap.getHeight();

        for (int y = 0; y < targetHeight; ++y) {
            for (int x = 0; x < targetWidth; ++x) {
                canvas.drawBitmap(tileBitmap, tileBitmap.getWidth() * x, tileBitmap.getHeight() * y, null);
            }
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize((int) (12 * density));
        p.setColor(Color.argb(255, red, green, blue));
        String text = SessionHolder.getUserInfoId();
        Rect r = new Rect();
        p.getTextBounds(text, 0, text.length(), r);

        // Labels sit at the four quarter points and at the center of the bounds, each rotated -45
        // degrees and centered on its point.
        Point[] logoPoints = new Point[]{new Point(1, 1), new Point(1, 3), new Point(3, 1), new Point(3, 3), new Point(2, 2)};
        for (Point ichar : logoPoints) {
            float x = bounds.width() * ichar.x / 4.f;
            float y = bounds.height() * ichar.y / 4.f;
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(-45);
            canvas.drawText(text, -r.width() / 2, r.height() / 2, p);
            canvas.restore();
        }

        int padding = 30;
        // Splits the width minus 30 pixels of padding on each side into ten equal columns: width
        // 1080 gives r2 = 102 and startX = 30. startX also serves as the vertical offset of row 0.
        int r2 = (int) (bounds.width() - padding * 2) / 10;
        float startX = (bounds.width() - r2 * 10) / 2;

        if (digits != null && digits.size() > 0) {
            paint.setColor(Color.argb(255, red, green, blue));
            paint.setStyle(Paint.Style.FILL);

            // Each digit picks a column and takes the next row; the sequence repeats until past the bottom
            float row = 0;
            // Each pass places the whole digit sequence on successive rows. Passes stop once a
            // pass ends at or below the bounds height, or after one pass when the row step is not
            // positive. cx is reset to 0 each pass, so lines join dots only within a pass.
            while (true) {
                int index = 0;
                float cx = 0;
                float cy = 0;
                while (index < digits.size()) {
                    int digit = digits.get(index);
                    float ny = r2 / 2 + (r2 * row + startX);
                    float nx = r2 / 2 + (digit * r2 + startX);

                    canvas.drawCircle(nx, ny, 10, paint);

                    // cx is 0 for the first dot of each pass, so no line is drawn into it.
                    if (cx > 0) {
                        canvas.drawLine(cx, cy, nx, ny, paint);
                    }

                    row += 1;
                    ++index;

                    cy = ny;
                    cx = nx;
                }
                if (!(cy < bounds.height()) || r2 <= 0) {
                    break;
                }
                // Marks the next pass with a dot at the left edge, on the row that pass will use
                // first.
                canvas.drawCircle(0, r2 * row + startX + r2 / 2, 10, paint);
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        return 1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        bounds = new RectF(left, top, right, bottom);
    }
}
