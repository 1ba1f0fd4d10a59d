/*
 * Plain BitmapDrawable subtype that ImageCache.put wraps each bitmap in before storing it in
 * memory.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

public class CachedBitmapDrawable extends BitmapDrawable {
    private static Paint paint = new Paint();

    public CachedBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }


}
