package cn.norvavio.work.base.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.norvavio.work.base.widget.LetterTileDrawable;
import cn.norvavio.work.base.widget.collage.CollageRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Avatars drawn on the device: a letter tile for a name, a collage for a group.
 */
public class UserPhotoUtil {

    public static Drawable getAvatarDrawable(String name) {
        // no name (a user not known yet): the tile without a letter
        return LetterTileDrawable.create(name == null || name.isEmpty() ? null : name);
    }

    public static Drawable getAvatarDrawable(Resources resources, String name) {
        return getAvatarDrawable(name);
    }

    public static Bitmap mergeAvatars(List<Drawable> drawables, int width, int height) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (Drawable drawable : drawables) {
            if (drawable instanceof BitmapDrawable) {
                bitmaps.add(((BitmapDrawable) drawable).getBitmap());
            } else if (drawable != null) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(bitmap));
                bitmaps.add(bitmap);
            }
        }
        return CollageRenderer.compose(width, height, bitmaps);
    }
}
