/*
 * Helpers for push themes. They check beans, decide whether a local bean should give way to the
 * server copy, verify cached files by MD5, parse tip titles from server extras and load cached
 * images. Cached files are named by the MD5 of their URL under storage root +
 * themePath/serverType. buildCachePath builds that path and rejects any that leaves the folder,
 * and isFileValid, loadBitmap and deleteIcon all resolve files through it.
 */
package cn.norvavio.moffice.other.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.main.common.ServerParamsUtil.Extras;
import cn.norvavio.moffice.main.common.ServerParamsUtil.Params;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.UILanguage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ThemeUtils {
    public static String getLanguageSuffix(boolean isChina) {
        return isChina ? ".cn" : ".en";
    }

    public static void deleteIcon(PushBean bean, String themePath) {
        try {
            if (!TextUtils.isEmpty(bean.remark.icon_url)) {
                new File(buildCachePath(bean.remark.icon_url, themePath, bean.serverType)).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeInvalid(List<PushBean> themes) {
        if (themes == null || themes.size() == 0) return;
        PushBean bean;
        // Walks backwards, so removing index i does not shift entries not yet visited.
        for (int i = themes.size() - 1; i >= 0; i--) {
            bean = themes.get(i);
            if (isInvalid(bean)) {
                themes.remove(i);
            }
        }
    }

    public static boolean isNotChinese() {
        return Define.uiLanguage != UILanguage.UILanguage_chinese ? true : false;
    }

    public static boolean isChinese() {
        return Define.uiLanguage == UILanguage.UILanguage_chinese ? true : false;
    }

    public static boolean isOnline(Context context) {
        return NetworkUtil.isWifiConnected(context) || NetworkUtil.isAvailable(context);
    }

    /**
     * A bean is usable only when every field needed to download and verify it is non-empty and its
     * platform is exactly "android".
     */
    public static boolean isInvalid(PushBean bean) {
        return bean.remark == null || TextUtils.isEmpty(bean.name)
                || TextUtils.isEmpty(bean.type) || TextUtils.isEmpty(bean.md5)
                || TextUtils.isEmpty(bean.url) || TextUtils.isEmpty(bean.serverType)
                || TextUtils.isEmpty(bean.remark.resourceUrl)
                || TextUtils.isEmpty(bean.remark.resourceUrlMd5)
                || TextUtils.isEmpty(bean.platform)
                || !"android".equals(bean.platform);
    }

    /**
     * True when there is no local bean, or it has no netUrl, or both update times are empty. It is
     * also true when both times are present and the server time is equal or numerically greater,
     * e.g. "200" against "100". Times go through Long.parseLong, so a non-numeric value throws
     * NumberFormatException. An empty time on only one side gives false.
     */
    public static boolean needsUpdate(PushBean localBean, PushBean serverBean) {
        return localBean == null
                || TextUtils.isEmpty(localBean.remark.netUrl)
                || (serverBean != null
                && TextUtils.isEmpty(serverBean.remark.severUpdateTime) && TextUtils
                .isEmpty(localBean.remark.severUpdateTime))
                || (serverBean != null
                && !TextUtils.isEmpty(serverBean.remark.severUpdateTime)
                && !TextUtils.isEmpty(localBean.remark.severUpdateTime) && (serverBean.remark.severUpdateTime
                .equals(localBean.remark.severUpdateTime) || Long
                .parseLong(serverBean.remark.severUpdateTime) > Long
                .parseLong(localBean.remark.severUpdateTime)));
    }

    /**
     * True only when the cached file for bean.url has the expected MD5. On a mismatch or a read
     * error the file is deleted if removeInvaild is set, and a path error gives false.
     */
    public static boolean isFileValid(PushBean bean, String themePath,
                                      boolean removeInvaild) {
        try {
            File file = new File(buildCachePath(bean.url, themePath,
                    bean.serverType));
            try {
                String actualMd5 = Md5Util.getFileMd5(file);
                if (!TextUtils.isEmpty(actualMd5) && actualMd5.equals(bean.md5)) {
                    return true;
                }
            } catch (Exception e) {
            }

            if (removeInvaild) {
                file.delete();
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Reads the value of the extra keyed tips_title. It splits on ASCII commas if there are any
     * and on full-width commas otherwise. Fewer than two parts gives null, and if several such
     * extras exist the last one decides.
     */
    public static String[] parseTips(String extras) {
        String[] tipsArray = null;
        try {
            Params params = ServerParamsUtil.getParams(extras);
            if (params != null && params.result == 0) {
                for (Extras temp : params.extras) {
                    if (!TextUtils.isEmpty(temp.key) && !TextUtils.isEmpty(temp.value)
                            && "tips_title".equals(temp.key)) {
                        // 自定义格式
                        String split = temp.value.contains(",") ? "," : "，";
                        tipsArray = temp.value.split(split);
                        if (tipsArray.length < 2) {
                            tipsArray = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tipsArray;
    }

    /**
     * Checks the memory cache first and caches each successful decode under its absolute path. A
     * path rejected by buildCachePath, or an unreadable file, gives null.
     */
    public static Bitmap loadBitmap(Context context, String path, String serverType, String themePath) {
        Bitmap bitmap = null;
        String absPath;
        try {
            absPath = buildCachePath(path, themePath, serverType);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        bitmap = BitmapMemoryCache.getInstance().getBitmap(absPath);
        if (bitmap == null) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(absPath);
                BitmapFactory.Options opt = null;
                // On devices that need density scaling, the image is treated as 480 dpi and scaled
                // to the screen density, so a 300-pixel-wide image on a 240 dpi screen decodes 150
                // pixels wide. Otherwise opt stays null and the image decodes at its own size.
                if (DeviceUtil.needsDensityScale(context)) {
                    opt = new BitmapFactory.Options();
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    opt.inScreenDensity = dm.densityDpi;
                    opt.inTargetDensity = dm.densityDpi;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        opt.inDensity = 480;
                    } else {
                        opt.inDensity = 480;
                    }
                }
                bitmap = BitmapFactory.decodeStream(fileInputStream, null, opt);

                if (bitmap != null) {
                    BitmapMemoryCache.getInstance().putBitmap(absPath, bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * The file name is the MD5 of url, or url's file name if hashing throws. The parent folder is
     * created so callers can write into it.
     */
    public static String buildCachePath(String url, String themePath,
            String serverType) {
        String fileName;
        try {
            fileName = Md5Util.getStringMd5(url);
        } catch (Exception e) {
            fileName = StringUtils.getFileName(url);
        }
        String basePath = OfficeApplication.getInstanceFromBase().getStorage().getRootPath() + themePath;
        String filePath = basePath
                + File.separator + serverType + File.separator + fileName;
        File file = new File(filePath);
        checkInside(new File(basePath), file);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return filePath;
    }

    private static void checkInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("Path outside of base directory: " + target);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
