/*
 * Builds per-user cache paths of the form cacheRoot/uid/type/name, where type is one of the
 * one-letter folders declared here. Every path getter goes through getDir, which resolves the root
 * with CacheHelper, creates the folder on demand, and throws QingLocalStorageInvalidException when
 * there is no root or the folder cannot be made. The delete helpers work on a file's parent folder
 * rather than on the file itself.
 */
package cn.norvavio.qing.sdk.cloud.file;

import cn.norvavio.qing.sdk.cloud.CacheHelper;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.exception.QingLocalStorageInvalidException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.util.Locale;

public class FileCache {

    /**
     * 上传文件缓存目录
     */
    public static final String UPLOAD_CACHE_DIR = "u";

    /**
     * 下载文件缓存目录
     */
    public static final String DOWNLOAD_CACHE_DIR = "d";

    /**
     * 文件缓存目录
     */
    public static final String FILE_CACHE_DIR = "f";

    /**
     * 缩略图缓存目录
     */
    public static final String THUMBNAIL_CACHE_DIR = "t";
    /**
     * 缩略图文件名
     */
    public static final String THUMBNAIL_NAME = "thumbnail";

    /**
     * 上传文件名
     */
    public static final String UL_FILE_NAME = "ul";

    /**
     * 下载文件名
     */
    public static final String DL_FILE_NAME = "dl";

    /**
     * 删除下载文件
     * 
     * @param dlFile 下载文件
     * @return 是否删除成功
     */
    public static boolean deleteDownloadFileCache(File dlFile) {
        // Passes the per-item folder, not the file, to FileHelper.delAllFiles, so side files
        // stored next to the download, such as a state config, go with it.
        return FileHelper.delAllFiles(dlFile.getParentFile());
    }

    /**
     * 删除上传文件
     * 
     * @param ulFile 上传文件
     * @return 是否删除成功
     */
    public static boolean deleteUploadFileCache(File ulFile) {
        return FileHelper.delAllFiles(ulFile.getParentFile());
    }

    /**
     * @return 返回缓存路径
     */
    public static File getCacheRoot(String rootPath) throws QingLocalStorageInvalidException {
        // Same null check as getDir, so callers get an exception instead of a null root.
        File cacheRoot = CacheHelper.getCacheRoot(rootPath);
        if (cacheRoot == null) {
            QingLog.e("can not get cache root.");
            throw new QingLocalStorageInvalidException();
        }
        return cacheRoot;
    }

    private static File getDir(String rootPath, String uid, String type, String v)
            throws QingLocalStorageInvalidException {
        File cacheRoot = CacheHelper.getCacheRoot(rootPath);
        if (cacheRoot == null) {
            QingLog.e("can not get cache root.");
            throw new QingLocalStorageInvalidException();
        }
        // Locale.US keeps the formatting independent of the device locale; uid 42, type d and name
        // abc7 give 42/d/abc7.
        final String path = String.format(Locale.US, "%s/%s/%s", uid, type, v);
        File dir = new File(cacheRoot, path);

        if (!dir.exists() && !dir.mkdirs()) {
            QingLog.e("mkdirs path = %s fail.", path);
            throw new QingLocalStorageInvalidException();
        }
        return dir;
    }

    /**
     * 获取下载文件路径
     * 
     * @return 下载文件
     */
    public static File getDownloadFile(String rootPath, Session session, String guid, long fcver)
            throws QingLocalStorageInvalidException {
        // guid and fcver are joined with no separator, so guid abc at version 7 uses folder abc7
        // and each version gets its own download folder.
        File dir = getDir(rootPath, session.getUserId(), DOWNLOAD_CACHE_DIR, guid + fcver);
        return new File(dir, DL_FILE_NAME);
    }

    /**
     * 获取下载的缩略图路径
     * 
     * @return 缩略图文件
     */
    public static File getDownloadThumnailFile(String rootPath, Session session,
            String guid) throws QingLocalStorageInvalidException {
        // Shares the t/guid folder with getThumnailFile but uses the name dl, so the two files
        // never share a name there.
        File dir = getDir(rootPath, session.getUserId(), THUMBNAIL_CACHE_DIR, guid);
        return new File(dir, DL_FILE_NAME);
    }

    /**
     * 获取文件缓存路径
     * 
     * @return 缓存文件
     */
    public static File getFile(String rootPath, Session session,
            FileCacheItem item) throws QingLocalStorageInvalidException {
        File dir = getDir(rootPath, session.getUserId(), FILE_CACHE_DIR, item.getGuid());
        // The file keeps the item's own name, inside a folder named by its guid.
        return new File(dir, item.getFname());
    }

    /**
     * 获取缩略图缓存路径
     * 
     * @return 缩略图文件
     */
    public static File getThumnailFile(String rootPath, Session session,
            String guid) throws QingLocalStorageInvalidException {
        File dir = getDir(rootPath, session.getUserId(), THUMBNAIL_CACHE_DIR, guid);
        return new File(dir, THUMBNAIL_NAME);
    }

    /**
     * 获取未上传文件的缓存路径
     * 
     * @return 上传文件
     */
    public static File getUploadFile(String rootPath, Session session, String key, long version)
            throws QingLocalStorageInvalidException {
        // The folder name is Util.getMd5 of key and version joined as text, so key k at version 3
        // hashes "k3"; a new version gets a new folder.
        File dir = getDir(rootPath, session.getUserId(), UPLOAD_CACHE_DIR, Util.getMd5(key + version));
        return new File(dir, UL_FILE_NAME);
    }
}
