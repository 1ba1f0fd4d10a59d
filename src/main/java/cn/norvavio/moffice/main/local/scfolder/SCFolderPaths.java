/*
 * Holds the fixed directories that shortcut folders read from, and maps a file path back to its
 * folder key. Most directories sit under the external storage root and are computed once when the
 * class loads. The two mail roots depend on the application's storage root and are computed per
 * instance. The constructor fills folderPaths, which lists candidate directories per key in scan
 * order, and allPaths, a flat list of the same directories.
 */
package cn.norvavio.moffice.main.local.scfolder;

import static cn.norvavio.moffice.main.local.scfolder.SCFolderKeys.*;

import android.os.Environment;
import android.text.TextUtils;

import cn.norvavio.moffice.other.OfficeApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SCFolderPaths {
    /**
     * Each static path is built from the external storage directory at class initialization and
     * stays fixed after that.
     */
    public static final String qqRecvDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/QQfile_recv";
    public static final String qqiRecvDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/QQifile_recv";
    public static final String qqLiteRecvDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/QQLitefile_recv";
    public static final String wechatDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Download";
    public static final String ucDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/UCdownloads";
    public static final String qqBrowserDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QQbrowser/文档";
    public static final String qqMailDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/QQmail/attachment";
    public static final String qqMailCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.androidqqmail/cache/attachment";
    public static final String neteaseAttachDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Netease/Mail/0/.attachments";
    public static final String neteaseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Netease/Mail";
    public static final String yahooDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yahoo/mail/attachments";
    public static final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
    private static final String beamDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/beam";
    
    public HashMap<String, String[]> folderPaths = new HashMap<String, String[]>();
    public ArrayList<String> allPaths = new ArrayList<String>();
    
    /**
     * Appended straight to the storage root path, with no separator added.
     */
    public final String yahooRoot = OfficeApplication.getInstanceFromBase().getStorage().getRootPath() + "yahoo";
    public final String gmailRoot = OfficeApplication.getInstanceFromBase().getStorage().getRootPath() + "gmail";
    
    public SCFolderPaths() {
        super();
        initPaths();
    }

    private void initPaths() {
        folderPaths.put(KEY_DOWNLOAD, new String[] { downloadDir });
        // Array order is the order in which findExistingPath and hasExistingPath check the
        // directories.
        folderPaths.put(KEY_MAILMASTER, new String[] { neteaseAttachDir, neteaseDir});
        folderPaths.put(KEY_GMAIL, new String[] {gmailRoot});
        folderPaths.put(KEY_NFC, new String[] { beamDir });
        folderPaths.put(KEY_QQ, new String[] { qqRecvDir });
        folderPaths.put(KEY_QQ_I18N, new String[] { qqiRecvDir });
        folderPaths.put(KEY_QQ_LITE, new String[] { qqLiteRecvDir });
        folderPaths.put(KEY_QQBROWSER, new String[] { qqBrowserDir });
        folderPaths.put(KEY_QQMAIL, new String[] { qqMailDir, qqMailCacheDir });
        folderPaths.put(KEY_UC, new String[] { ucDir });
        folderPaths.put(KEY_WECHAT, new String[] { wechatDir });
        folderPaths.put(KEY_YAHOO, new String[] { yahooRoot, yahooDir });
        
        // The same directories as folderPaths, each with a trailing separator, in insertion order.
        allPaths.add(downloadDir + File.separator);
        allPaths.add(neteaseAttachDir + File.separator);
        allPaths.add(neteaseDir + File.separator);
        allPaths.add(gmailRoot + File.separator);
        allPaths.add(beamDir + File.separator);
        
        allPaths.add(qqRecvDir + File.separator);
        allPaths.add(qqiRecvDir + File.separator);
        allPaths.add(qqLiteRecvDir + File.separator);
        allPaths.add(qqBrowserDir + File.separator);
        allPaths.add(qqMailDir + File.separator);
        allPaths.add(qqMailCacheDir + File.separator);
        allPaths.add(ucDir + File.separator);
        allPaths.add(wechatDir + File.separator);
        allPaths.add(yahooRoot + File.separator);
        allPaths.add(yahooDir + File.separator);
    }
    
    public String keyForPath(String path) {
        // Rejects empty input and any path whose last slash is missing or at index 0, so "/a.doc"
        // gives null.
        if (TextUtils.isEmpty(path) || path.lastIndexOf("/") <= 0) {
            return null;
        }
        // Both sides are lowercased, so each check is a case-insensitive substring test, and the
        // first check that matches decides the key.
        path = path.toLowerCase();
        // Example with storage root /sdcard: "/SDCARD/Download/a.doc" becomes
        // "/sdcard/download/a.doc", which contains downloadDir, so the result is KEY_DOWNLOAD.
        if (path.contains(downloadDir.toLowerCase())) {
            return KEY_DOWNLOAD;
        }
        // The attachment directory lies inside neteaseDir, so both tests lead to KEY_MAILMASTER.
        if (path.contains(neteaseAttachDir.toLowerCase())
                || path.contains(neteaseDir.toLowerCase())) {
            return KEY_MAILMASTER;
        }
        if (path.contains(gmailRoot.toLowerCase())) {
            return KEY_GMAIL;
        }
        if (path.contains(beamDir.toLowerCase())) {
            return KEY_NFC;
        }
        if (path.contains(qqRecvDir.toLowerCase())) {
            return KEY_QQ;
        }
        if (path.contains(qqiRecvDir.toLowerCase())) {
            return KEY_QQ_I18N;
        }
        if (path.contains(qqLiteRecvDir.toLowerCase())) {
            return KEY_QQ_LITE;
        }
        if (path.contains(qqBrowserDir.toLowerCase())) {
            return KEY_QQBROWSER;
        }
        if (path.contains(qqMailDir.toLowerCase())
                || path.contains(qqMailCacheDir.toLowerCase())) {
            return KEY_QQMAIL;
        }
        if (path.contains(ucDir.toLowerCase())) {
            return KEY_UC;
        }
        if (path.contains(wechatDir.toLowerCase())) {
            return KEY_WECHAT;
        }
        if (path.contains(yahooRoot.toLowerCase())) {
            return KEY_YAHOO;
        }
        if (path.contains(yahooDir.toLowerCase())) {
            return KEY_YAHOO;
        }
        // Null for a path that lies outside every known directory.
        return null;
    }
}
