/*
 * Loads an image bundled in the app's assets for the rich-text view. run() re-shows the
 * placeholder through load() and maps the source to an asset name. It reads the image header for
 * the pixel size, then picks inSampleSize from a known size when there is one, or from
 * getSampleSize otherwise. It decodes at RGB_565 and passes the result to onResourceReady. An
 * IOException goes to onLoadError.
 */
package cn.norvavio.work.echat.widgets.markdown.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.zzhoujay.richtext.a_2;
import com.zzhoujay.richtext.d_2;
import com.zzhoujay.richtext.exceptions.ImageDecodeException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class AssetImageTask extends ImageTask<InputStream> implements Runnable {

    AssetImageTask(a_2 config, d_2 request, TextView textView, com.zzhoujay.richtext.b.a drawable, com.zzhoujay.richtext.a.d callback, CacheEntry.SizeInfo sizeInfo) {
        super(config, request, textView, drawable, callback, BitmapDecoder.streamDecoder, sizeInfo);
    }

    private static String getFileName(String source) {
        String prefix = "file:///android_asset/";
        return source != null && source.startsWith(prefix) ? source.replace(prefix, "") : null;

    }

    @Override
    public void run() {
        load();
        String source = config.d();
        String name = getFileName(source);
        InputStream is;
        try {
            {
                is = openAsset(name);
                BufferedInputStream bfs = new BufferedInputStream(is);
                BitmapFactory.Options options = new BitmapFactory.Options();
                int[] bounds = decodeBounds(bfs, options);
                CacheEntry.SizeInfo sizeInfo = this.sizeInfo;
                // A size passed in by the caller comes first, then a disk-cached size. The
                // view-based sample size is used only when neither exists.
                if (sizeInfo == null) {
                    sizeInfo = findCachedSize();
                }
                if (sizeInfo == null) {
                    options.inSampleSize = getSampleSize(bounds[0], bounds[1]);
                } else {
                    options.inSampleSize = calculateSampleSize(bounds[0], bounds[1], sizeInfo.rect.width(), sizeInfo.rect.height());
                }
                // RGB_565 uses two bytes per pixel instead of four and drops alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                ImageResource resource = fetcher.decode(config, bfs, options);
                onResourceReady(resource);
                bfs.close();
                is.close();
            }
        } catch (IOException e) {
            onLoadError(new ImageDecodeException(e));
        }
    }

}
