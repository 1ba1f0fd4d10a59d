/*
 * Represents an image-backed theme whose title-bar picture is stored on disk, built either from a
 * ThemePatternBean or from a PushBean. A pattern locates the image through the ThemeFiles pattern
 * directory and a push bean through ThemePaths; both append title_bar_image. getBitmap decodes
 * that file on demand, downsampled to the display width, and recycleBitmap frees it so a later
 * getBitmap decodes it again. ThemeCache finds instances through the matches methods, which
 * compare the stored bean with equals.
 */
package cn.norvavio.moffice.main.local.home.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.norvavio.moffice.main.local.home.newui.theme.bean.ThemePatternBean;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.common.ThemePaths;
import cn.norvavio.moffice.other.common.ThemeUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class ImageTheme implements Theme {
    /**
     * Each constructor sets only one of themePattern and pushBean; the other stays null.
     */
    private ThemePatternBean themePattern;
    private PushBean pushBean;
    private Bitmap bitmap;

    public ImageTheme(ThemePatternBean patternBean) {
        this.themePattern = patternBean;
    }

    public ImageTheme(PushBean pushBean) {
        this.pushBean = pushBean;
    }

    /**
     * Returns 1 when the image fits both bounds. Otherwise it returns the smaller of the floored
     * height and width ratios, so neither side is reduced below its requested size. Example: a
     * 4000x1000 image with reqWidth 1080 and reqHeight 118 gives a height ratio of
     * floor(1000/118)=8 and a width ratio of floor(4000/1080)=3, so the result is 3. A ratio of 0,
     * which occurs when one side is already smaller than requested, is treated by BitmapFactory
     * like 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = (int) Math.floor(((double) height) / ((double) reqHeight));
            int widthRatio = (int) Math.floor(((double) width) / ((double) reqWidth));
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * The first decode, with inJustDecodeBounds set, only fills outWidth and outHeight. The second
     * decodes pixels using the computed sample size and the requested config.
     */
    private static Bitmap decodeSampledDescriptor(FileDescriptor fd, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * Returns null if the file cannot be opened or decoding fails. Exceptions are printed rather
     * than thrown, and the stream is closed whenever it was opened.
     */
    public static Bitmap decodeSampledFile(String filename, int reqWidth, int reqHeight, Bitmap.Config config) {
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filename);
            bitmap = decodeSampledDescriptor(fileInputStream.getFD(), reqWidth, reqHeight, config);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes only when there is no usable bitmap and the title-bar image file exists. Any
     * Throwable, including running out of memory while decoding, is swallowed and leaves the field
     * unchanged.
     */
    private void loadBitmap() {
        try {
            if (this.bitmap == null || this.bitmap.isRecycled()) {
                String imagePath = getTitleBarImagePath();
                if (new File(imagePath).exists()) {
                    int width = DeviceUtil.getDisplayWidth(OfficeApplication.getInstanceFromBase());
                    // The target height keeps a 210:1920 ratio to the display width. Example: a
                    // 1080-pixel-wide display asks for 1080*210/1920 = 118 pixels (integer
                    // division). RGB_565 stores 2 bytes per pixel and has no alpha.
                    this.bitmap = decodeSampledFile(imagePath, width, ((width * 210) / 1920), Bitmap.Config.RGB_565);
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * A pattern takes priority over a push bean. For a pattern, getPatternDir also creates the
     * pattern directory as a side effect.
     */
    private String getTitleBarImagePath() {
        String path = "";
        if (this.themePattern != null) {
            return ThemeFiles.getPatternDir(this.themePattern) + File.separator + "title_bar_image";
        }
        if (this.pushBean != null) {
            return ThemePaths.getThemePath(this.pushBean) + File.separator + "title_bar_image";
        }
        return path;
    }

    /**
     * Builds the path from the push bean only; any Throwable while building it yields null.
     */
    public String getFilePath(String name) {
        String path = null;
        try {
            return ThemePaths.getThemePath(this.pushBean) + File.separator + name;
        } catch (Throwable th) {
            return path;
        }
    }

    public void recycleBitmap() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    /**
     * Returns false for anything that is not an ImageTheme, including a HomeTheme or null. The
     * current language chooses which bean is compared, so outside Chinese a pattern-based theme
     * has no push bean and never matches.
     */
    public boolean isSameTheme(Theme theme) {
        boolean res = false;
        if (theme instanceof ImageTheme) {
            if (ThemeUtils.isChinese()) {
                res = matchesPattern(((ImageTheme) theme).themePattern);
            } else {
                res = matchesPush(((ImageTheme) theme).pushBean);
            }
        }
        return res;
    }

    public boolean matchesPattern(ThemePatternBean themePatternBean) {
        return themePatternBean == null ? false : themePatternBean.equals(this.themePattern);
    }

    public boolean matchesPush(PushBean pushBean) {
        return pushBean == null ? false : pushBean.equals(this.pushBean);
    }

    public boolean imageExists() {
        return new File(getTitleBarImagePath()).exists();
    }

    /**
     * Decodes only while the field is null. recycleBitmap nulls the field, so the next call
     * decodes again. The result can still be null if the file is missing or decoding failed.
     */
    public Bitmap getBitmap() {
        if (this.bitmap == null) {
            loadBitmap();
        }
        return this.bitmap;
    }

    /**
     * The push bean's name wins when both beans could apply.
     */
    public String getThemeName() {
        if (this.pushBean != null) {
            return this.pushBean.name;
        }
        if (this.themePattern != null) {
            return this.themePattern.getPatternName();
        }
        return "";
    }

    public PushBean getPushBean() {
        return this.pushBean;
    }
}
