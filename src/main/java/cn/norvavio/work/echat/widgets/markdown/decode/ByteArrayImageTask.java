/*
 * Decodes an image from a byte array obtained from the configured source, using the same sizing
 * steps as the asset task. Because the whole array is held, the header pass and the full decode
 * read the same data without rewinding a stream. Any Exception, not only IOException, is passed to
 * onLoadError wrapped in an ImageDecodeException.
 */
package cn.norvavio.work.echat.widgets.markdown.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.zzhoujay.richtext.a_2;
import com.zzhoujay.richtext.d_2;
import com.zzhoujay.richtext.exceptions.ImageDecodeException;

class ByteArrayImageTask extends ImageTask<byte[]> implements Runnable {

    ByteArrayImageTask(a_2 config, d_2 request, TextView textView, com.zzhoujay.richtext.b.a drawable, com.zzhoujay.richtext.a.d callback, CacheEntry.SizeInfo sizeInfo) {
        super(config, request, textView, drawable, callback, BitmapDecoder.byteArrayDecoder, sizeInfo);
    }

    @Override
    public void run() {
        try {
            load();
            BitmapFactory.Options options = new BitmapFactory.Options();
            byte[] data = com.zzhoujay.richtext.c.a.b(config.d());
            int[] bounds = decodeBounds(data, options);
            CacheEntry.SizeInfo sizeInfo = this.sizeInfo;
            if (sizeInfo == null) {
                sizeInfo = findCachedSize();
            }
            if (sizeInfo == null) {
                options.inSampleSize = getSampleSize(bounds[0], bounds[1]);
            } else {
                options.inSampleSize = calculateSampleSize(bounds[0], bounds[1], sizeInfo.rect.width(), sizeInfo.rect.height());
            }
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            ImageResource resource = fetcher.decode(config, data, options);
            onResourceReady(resource);
        } catch (Exception e) {
            onLoadError(new ImageDecodeException(e));
        }
    }

}
