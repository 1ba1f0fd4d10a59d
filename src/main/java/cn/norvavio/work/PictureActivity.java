/*
 * Shows one image full screen, taken either from a photo path that EmmLauncher reads from the
 * intent or from the intent's data URI. onCreate picks the source and loads a Bitmap:
 * loadUriBitmap handles file and content URIs, which decodeScaledBitmap downsamples and turns
 * upright from EXIF, and loadContentBitmap decodes content URIs as they are. The bitmap then goes
 * to showBitmap. A load that yields no bitmap ends in a toast and finish. A tap on the PhotoView
 * closes the screen, and the overridden finish makes every exit fade out.
 */
package cn.norvavio.work;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.norvavio.work.baseshare.emm.EmmLauncher;
import cn.norvavio.work.baseshare.photoview.PhotoView;
import cn.norvavio.work.baseshare.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PictureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before super.onCreate and setContentView, so
        // the layout is inflated into a window that already hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        final PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        // 延时之后再注册点击退出的回调
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Until this runs, 800 ms after creation, taps on the image do nothing; after that
                // any single tap finishes the activity.
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        finish();
                    }
                });
            }
        }, 800);

        // A path from EmmLauncher takes precedence over the intent data. It is resolved and parsed
        // as a URI, so it needs a file or content scheme; without one the load yields null and
        // ends in the toast.
        String filePath = EmmLauncher.getPhotoFilePath(getIntent());
        if (filePath != null) {
            Bitmap bitmap = loadUriBitmap(Uri.parse(resolveFilePath(filePath)));
            if (bitmap != null) {
                showBitmap(photoView, bitmap);
            } else {
                Toast.makeText(this, R.string.picture_unsupported_format, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Without a launcher path the intent data is used; with no data at all the activity
            // closes without a toast.
            Uri uri = getIntent().getData();
            if (uri == null) {
                finish();
            } else {
                String scheme = uri.getScheme();
                Bitmap bitmap = null;
                // Only file and content schemes are tried; any other scheme, or none, leaves
                // bitmap null and falls through to the unsupported-format toast.
                if (scheme != null) {
                    if (scheme.equals("file")) {
                        bitmap = loadUriBitmap(uri);
                    } else if (scheme.equals("content")) {
                        // Content URIs on this path are decoded at full size straight from the
                        // resolver stream, with no downsampling and no EXIF rotation.
                        bitmap = loadContentBitmap(uri);
                    }
                }
                if (bitmap != null) {
                    showBitmap(photoView, bitmap);
                } else {
                    Toast.makeText(this, R.string.picture_unsupported_format, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Returns the path unchanged when a file exists there; otherwise it URL-decodes it as UTF-8,
     * e.g. /sdcard/a%20b.jpg becomes /sdcard/a b.jpg. Because it decodes only on a miss, names
     * that really contain % stay intact. If decoding fails, the original path is returned.
     */
    private String resolveFilePath(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            // 处理带有中文做文件名 uri转码的问题
            try {
                filePath = URLDecoder.decode(filePath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    private void showBitmap(final PhotoView photoView, final Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
        // setSmartMaxScale is posted to the view's queue 300 ms after the bitmap is set instead of
        // being called inside this method.
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                photoView.setSmartMaxScale(bitmap);
            }
        }, 300);
    }


    /**
     * Decodes with each side capped at 1920 px; any Exception, such as a failed EXIF read, is
     * logged and becomes null.
     */
    private Bitmap loadUriBitmap(Uri uri) {
        Bitmap b = null;
        try {
            b = decodeScaledBitmap(this, uri, 1920, 1920);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    private Bitmap loadContentBitmap(Uri uri) {
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Resolves the URI to a file path, then reads the EXIF orientation and the image bounds. It
     * picks a power-of-two sample size and decodes, then uses one Matrix to rotate or flip the
     * image and shrink it to fit maxWidth by maxHeight. Returns null for schemes other than
     * content and file.
     */
    public Bitmap decodeScaledBitmap(Context context, Uri localPath, int maxWidth, int maxHeight) throws IOException {
        Bitmap b = null;
        String imagePath = null;
        if (localPath.getScheme().equals("content")) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(localPath, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            cursor.moveToFirst();
            imagePath = cursor.getString(0);
            cursor.close();
        } else if (localPath.getScheme().equals("file")) {
            //Cut file:  include the slashes
            imagePath = localPath.toString().substring(5);
            imagePath = resolveFilePath(imagePath);
        } else {
            return b;
        }
        //Get the orientation
        ExifInterface exif = new ExifInterface(imagePath);
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, o);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        // For quarter-turn orientations the stored width is the displayed height, so the limits
        // are swapped to compare against stored dimensions.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_270
                || orientation == ExifInterface.ORIENTATION_TRANSPOSE
                || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
            int w = maxWidth;
            maxWidth = maxHeight;
            maxHeight = w;
        }
        //Find the correct scale value. It should be the power of 2.
        int scaleWidth = 1;
        // Each loop halves a side while its half is still above the limit. Example: 4000 x 3000
        // with limits 1920 gives width 4000 to 2000 (scale 2), where it stops because 1000 is not
        // above 1920. Height 1500 is not above 1920, so its scale stays 1, and inSampleSize is 2.
        int outWidth = o.outWidth;
        int outHeight = o.outHeight;
        while (outWidth / 2 > maxWidth) {
            outWidth /= 2;
            scaleWidth *= 2;
        }
        int scaleHeight = 1;
        while (outHeight / 2 > maxHeight) {
            outHeight /= 2;
            scaleHeight *= 2;
        }
        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = Math.max(scaleWidth, scaleHeight);
        if (maxWidth == Integer.MAX_VALUE
                || maxHeight == Integer.MAX_VALUE) {
            o2.inSampleSize = Math.max(scaleWidth, scaleHeight);
        }
        try {
            // If the decode runs out of memory, it is retried once with the sample size doubled.
            b = BitmapFactory.decodeFile(imagePath, o2);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            o2.inSampleSize *= 2;
            b = BitmapFactory.decodeFile(imagePath, o2);
        }

        float _scx = 0f, _scy = 0f;
        Matrix matrix = new Matrix();
        if (b != null) {
            int w = b.getWidth();
            int h = b.getHeight();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270
                    || orientation == ExifInterface.ORIENTATION_TRANSPOSE
                    || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                w = b.getHeight();
                h = b.getWidth();
            }
            // Each EXIF orientation maps to the transform that brings the stored pixels upright.
            // TRANSPOSE and TRANSVERSE add a vertical flip, which preScale applies before the
            // turn. Values not listed, such as the default 0, leave the identity matrix.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.preScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180, w / 2f, h / 2f);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.preScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90, w / 2f, h / 2f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(270, w / 2f, h / 2f);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90, w / 2f, h / 2f);
                    matrix.preScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(270, w / 2f, h / 2f);
                    matrix.preScale(1, -1);
                    break;
            }

            // Continuing the example, the 2000 x 1500 bitmap gives 1920/2000 = 0.96 and 1920/1500
            // = 1.28. The smaller value, 0.96, is below 1, so the output is 1920 x 1440. Images
            // already within the limits are never enlarged.
            _scx = (float) maxWidth / (float) b.getWidth();
            _scy = (float) maxHeight / (float) b.getHeight();

            float scaleFactor = Math.min(_scx, _scy);
            if (scaleFactor < 1) {
                matrix.postScale(scaleFactor, scaleFactor);
            }

            try {
                // The rotation and the scale are applied in one pass; on out of memory the sizes
                // are logged and null is returned.
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.d("ResourceCompressHandler", "OOMHeight:" + b.getHeight()
                        + "Width:" + b.getWidth() + "matrix:" + _scx + " " + _scy);
                b = null;
            }
        }

        return b;
    }

    @Override
    public void finish() {
        // The fade-out replaces the default exit transition on every close path: tap, load failure
        // and missing data.
        super.finish();
        overridePendingTransition(0, R.anim.activity_fade_out);
    }
}
