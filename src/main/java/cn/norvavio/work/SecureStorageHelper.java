/*
 * Drives the CryptIO library: it installs or rekeys CryptIO from a token, registers per-file keys
 * for a fixed set of app data files, and passes the web cookie and app market database paths to
 * CryptIO.addExcludePaths. The process-wide cryptIoReady flag decides whether encryptBytes
 * installs CryptIO or only replaces its key, so install runs at most once while the flag stays
 * true. Every entry point catches and prints its exceptions instead of propagating them.
 */
package cn.norvavio.work;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.norvavio.cryptio.CryptIO;
import cn.norvavio.cryptio.exception.UnsupportedException;
import cn.norvavio.work.appmarket.common.AppMarketUtil;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.BaseGlobals;
import cn.norvavio.work.base.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecureStorageHelper {

    /**
     * Set to true after the first successful install, or immediately on newer SDKs; it is public,
     * so other code can read it.
     */
    public static boolean cryptIoReady = false;

    public static void encryptWebCookies() {
        try {
            CryptIO.addExcludePaths(getCookieFiles());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the string as the global access token before using its default-charset bytes as the
     * CryptIO key, so the token is saved even if keying fails.
     */
    public static boolean encryptString(String key) {
        BaseGlobals.setAccessToken(key);
        byte[] data = key.getBytes();
        return encryptBytes(data);
    }

    /**
     * Returns false only when install or setKey throws.
     */
    public static boolean encryptBytes(byte[] data) {
        boolean ok = true;
        // On Gingerbread and later, CryptIO is not called here at all; the method only marks it
        // ready and returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            cryptIoReady = true;
        } else {
            try {
                // The first call installs with this key, and later calls only swap the key.
                if (cryptIoReady) {
                    CryptIO.setKey(data);
                } else {
                    CryptIO.install(data);
                    cryptIoReady = true;
                }
            } catch (UnsupportedException e) {
                ok = false;
                e.printStackTrace();
            } catch (Exception e) {
                ok = false;
                e.printStackTrace();
            }
        }
        return ok;
    }

    public static void encryptAppFiles() {
        try {
            String[] files = getAppDataFiles();
            // The same derived key is registered for every file in the list; empty paths are
            // skipped.
            byte[] cipherKey = getCipherKey();
            for (String path : files) {
                if (!TextUtils.isEmpty(path)) {
                    CryptIO.addUserKey(path, cipherKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the app market database path and the WebView Cookies file and its journal. If the
     * webview directory cannot be obtained, both cookie paths stay null and are left out.
     */
    private static String[] getCookieFiles() {
        List<String> paths = new ArrayList<String>();
        String appmarketDB = AppMarketUtil.getDatabaseFile().getAbsolutePath();
        String webviewCookiesDB = null;
        String webviewCookiesJournal = null;
        try {
            File dir = LifeEmmApp.getInstance().getDir("webview", Context.MODE_PRIVATE);
            webviewCookiesDB = new File(dir, "Cookies").getAbsolutePath();
            webviewCookiesJournal = new File(dir, "Cookies-journal").getAbsolutePath();
        } catch (Exception e) {
            // ignore
        }
        if (!TextUtils.isEmpty(appmarketDB)) {
            paths.add(appmarketDB);
        }
        if (!TextUtils.isEmpty(webviewCookiesDB)) {
            paths.add(webviewCookiesDB);
        }
        if (!TextUtils.isEmpty(webviewCookiesJournal)) {
            paths.add(webviewCookiesJournal);
        }
        // The returned array holds only non-empty paths, in the order in which they were added.
        return paths.toArray(new String[0]);
    }

    /**
     * Absolute paths are built from the app data root, which is the parent of the cache directory,
     * for two shared-preference files and one database, plus one file under the files directory.
     */
    private static String[] getAppDataFiles() {
        String[] filePaths = new String[]{
                BaseApplication.getInstance().getCacheDir().getParent() + File.separator + "shared_prefs" + File.separator + "user.xml",
                BaseApplication.getInstance().getCacheDir().getParent() + File.separator + "shared_prefs" + File.separator + "public_default.xml",
                BaseApplication.getInstance().getCacheDir().getParent() + File.separator + "databases" + File.separator + "appMarket.db",
                BaseApplication.getInstance().getFilesDir().getPath() + File.separator + "pinyinindex.idf",
        };
        return filePaths;
    }

    /**
     * Derives a device-bound key by hashing the Android ID with Md5Utils and taking the bytes of
     * the resulting string.
     */
    private static byte[] getCipherKey() {
        String id;
        ContentResolver cr = BaseApplication.getInstance().getContentResolver();
        id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        id = Md5Utils.md5OfString(id);
        byte[] key = id.getBytes();
        // Arrays.copyOf fixes the key at exactly 16 bytes, cutting a longer array and zero-padding
        // a shorter one.
        return Arrays.copyOf(key, 16);
    }

}
