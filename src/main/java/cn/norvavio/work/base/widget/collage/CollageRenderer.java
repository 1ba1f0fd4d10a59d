/*
 * Draws up to five bitmaps as circular avatars on a white square collage. compose caps the list
 * and picks the scale row, createCollage allocates the canvas, and drawCollage scales, places and
 * crops each avatar through CollageLayouts and cropCircle. In cropCircle, any angle other than 360
 * cuts a crescent out of the avatar.
 */
package cn.norvavio.work.base.widget.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

/**
 * 拼接头像渲染（多类型）
 */
public class CollageRenderer {

    /**
     * 创建并渲染拼接头像
     *
     * @param width   The collage width
     * @param height  The collage height
     * @param avatars The avatars to draw
     * @return the collage bitmap
     */
    public static final Bitmap compose(int width, int height, List<Bitmap> avatars) {
        // Avatars past the fifth are dropped; subList is a view of the caller's list.
        int size = Math.min(avatars.size(), CollageLayouts.getDefaultCount());
        return createCollage(width, height, avatars.subList(0, size), size, CollageLayouts.getScales(size), 0.15f);
    }

    public final static Bitmap createCollage(int width, int height, List<Bitmap> bitmaps, int count, float[] scales, float edgeFilletRate) {
        // RGB_565 has no alpha, so the white fill shows wherever no avatar is drawn; layout uses
        // the shorter side.
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.WHITE);
        int size = Math.min(width, height);
        drawCollage(canvas, size, bitmaps, count, scales, edgeFilletRate);
        return canvasBitmap;
    }

    public final static Bitmap cropCircle(Bitmap source, int width, int height, int angle, float reduceRate) {
        // ARGB_8888 keeps the corners transparent; drawing the circle first and then the source
        // with SRC_IN keeps the source only inside the circle.
        Bitmap circleBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Draw a circle
        paint.setFilterBitmap(true);
        int radius = Math.round(width / 2f);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Draw a bitmap
        canvas.drawBitmap(source, 0, 0, paint);
        if (angle != 360) {
            // clear a circle placed by the rotation angle
            Matrix m = new Matrix();
            m.setRotate(angle, width / 2, height / 2);
            canvas.setMatrix(m);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // The cleared circle has the same radius and is centred at width times (1.5 -
            // reduceRate) in the rotated frame; with 0.15 and a 100 px avatar its centre is at x
            // 135, so it erases from x 85 rightward.
            canvas.drawCircle(width * (1.5f - reduceRate), radius, radius, paint);
        }
        return circleBitmap;
    }

    public final static void drawCollage(Canvas collage, int collageSize, List<Bitmap> avatars, int count,
                                         float[] scales, float edgeFilletRate) {
        if (avatars == null)
            return;
        float[] angles = CollageLayouts.getAngles(count);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        // Each avatar is first stretched to a collageSize square, then scaled by scales[0], giving
        // the layout's avatar side: 4 avatars in a 200 px collage come out 90 px.
        matrix.postScale(scales[0], scales[0]);
        collage.save();
        for (int i = 0; i < avatars.size(); ++i) {
            Bitmap avatar = avatars.get(i);
            Matrix m = new Matrix();
            m.postScale(collageSize / (float) avatar.getWidth(), collageSize / (float) avatar.getHeight());
            collage.save();
            // draw avatar at right pos
            m.postConcat(matrix);
            // The translation happens inside the per-avatar save, so offsets do not accumulate.
            float[] pos = CollageLayouts.layoutForCount(count, i, collageSize, scales);
            collage.translate(pos[0], pos[1]);
            Bitmap bi = Bitmap.createBitmap(avatar, 0, 0, avatar.getWidth(), avatar.getHeight(), m, true);
            // angles[i] needs one angle per drawn avatar, which holds when count equals the list
            // size.
            Bitmap bitmap = cropCircle(bi, bi.getWidth(), bi.getHeight(), (int) angles[i], edgeFilletRate);
            collage.drawBitmap(bitmap, 0, 0, paint);
            collage.restore();
        }
        collage.restore();
    }

}
