/*
 * Decodes an image file into a Bitmap reduced by an integer sample size. decodeSampledFile opens
 * the path and hands its descriptor to decodeSampledFd, which first reads only the bounds, then
 * computes the sample size from the requested dimensions, then decodes the pixels with it.
 * Exceptions thrown while opening or decoding are printed and become a null result, and the stream
 * is closed on every path.
 */
package cn.norvavio.moffice.other.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class BitmapUtil2 {
    /**
     * Takes the smaller of the rounded height and width ratios, then raises it until the sampled
     * pixel count is at most twice the requested area. Example: 4000x3000 into 1000x1000 gives
     * ratios 3 and 4 and keeps 3; 12,000,000 / 9 ≈ 1,333,333 is under the 2,000,000 cap, so the
     * result is 3. An image no larger than the request in either dimension keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio;
            }
            float totalPixels = (float) (width * height);
            float totalReqPixelsCap = (float) (reqWidth * reqHeight * 2);
            // Grow the sample size until the decoded image stays within twice the requested pixel count
            while (totalPixels / ((float) (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledFd(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight; inJustDecodeBounds must be reset
        // before the second pass, or no pixels are returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    public static Bitmap decodeSampledFile(String str, int reqWidth, int reqHeight) {
        Bitmap bitmap;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(str);
            bitmap = decodeSampledFd(fileInputStream.getFD(), reqWidth, reqHeight);
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            bitmap = null;
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        return bitmap;
    }
}
