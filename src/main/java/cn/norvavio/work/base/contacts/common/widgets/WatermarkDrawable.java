/*
 * Draws a watermark over its bounds with three layers: a tiled bitmap of the session user id, five
 * rotated copies of another session id string in white, and a chain of dots whose columns follow
 * the user id's decimal digits. The constructor builds the tile and the digit list in static
 * fields and rebuilds both only when the session user id changes. draw needs the bounds from
 * setBounds before its first call. It repeats the logic of DimWatermarkDrawable, but has no
 * pre-draw hook, and its dot loop stops on the row test alone.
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

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.session.SessionHolder;

import java.util.ArrayList;
import java.util.Collections;

public class WatermarkDrawable extends Drawable {

    /**
     * White by default; used for the rotated labels and the dots.
     */
    protected int red = 0xFF;
    protected int green = 0xFF;
    protected int blue = 0xFF;

    /**
     * Shared by all instances. The tile and digits are rebuilt when the seed changes. backgroundColor
     * follows the most recent constructor.
     */
    private static Bitmap tileBitmap = null;
    private static String tileSeed;
    private static int backgroundColor;
    private static ArrayList<Integer> digits;
    private final float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;

    public WatermarkDrawable(int intrinsicWidth, int intrinsicHeight, int background) {
        backgroundColor = background;
        paint = new Paint();
        paint.setAntiAlias(true);
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;

        sessionId = SessionHolder.getNickname();

        seed = SessionHolder.getUserId();

        // A null session id never triggers a rebuild. The tile keeps the background color of the
        // constructor that built it until the id changes.
        boolean reseed = seed != null && !seed.equals(tileSeed);
        if (tileBitmap == null || reseed) {
            tileBitmap = createTileBitmap(seed);
        }
        if (digits == null || reseed) {
            tileSeed = seed;
            digits = new ArrayList<Integer>();
            int n;
            // Non-numeric ids fall back to their hash code. Digits are collected least significant
            // first and then reversed, so "407" gives [4, 0, 7]. A zero or negative value leaves
            // the list empty and no dots are drawn.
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
     * packed background int minus 0xFF.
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
    private final String sessionId;

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(backgroundColor);

        // Ceiling division gives the tile count that covers the bounds: height 500 with 92-pixel
        // tiles gives (500 + 91) / 92 = 6. Tiles start at the canvas origin.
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
        // Ten equal columns fill the width minus 30 pixels of padding on each side. Width 720
        // gives r2 = 66 and startX = 30, so digit 4 in row 2 is centered at x = 33 + 264 + 30 =
        // 327, y = 33 + 132 + 30 = 195.
        int r2 = (int) (bounds.width() - padding * 2) / 10;
        float startX = (bounds.width() - r2 * 10) / 2;

        if (digits != null && digits.size() > 0) {
            paint.setColor(Color.argb(255, red, green, blue));
            paint.setStyle(Paint.Style.FILL);

            // Each digit picks a column and takes the next row; the sequence repeats until past the bottom
            float row = 0;
            while (true) {
                int index = 0;
                float cx = 0;
                float cy = 0;
                while (index < digits.size()) {
                    int digit = digits.get(index);
                    float ny = r2 / 2 + (r2 * row + startX);
                    float nx = r2 / 2 + (digit * r2 + startX);

                    canvas.drawCircle(nx, ny, 10, paint);

                    // cx is 0 for the first dot of each pass, so that dot is not joined to the
                    // previous pass.
                    if (cx > 0) {
                        canvas.drawLine(cx, cy, nx, ny, paint);
                    }

                    row += 1;
                    ++index;

                    cy = ny;
                    cx = nx;
                }
                // The whole digit sequence repeats on the following rows until a pass ends at or
                // below the bottom of the bounds.
                if (!(cy < bounds.height())) {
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
        // Alpha and color filter change only paint, which draws the dots and lines. Tiles are
        // drawn without a paint and labels use their own paint.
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
