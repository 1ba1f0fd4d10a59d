package io.rong.imkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Base64;

import java.io.InputStream;

/** Stand-in for the RongCloud IM kit's bitmap helpers: hands on to BitmapFactory. */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    public static Bitmap getBitmapFromBase64(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decodeStream(InputStream in, Rect outPadding) {
        return BitmapFactory.decodeStream(in, outPadding, null);
    }
}
