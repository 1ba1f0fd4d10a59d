/*
 * Keeps a per-user local cache of cloud files and moves it to and from the server: opening a file
 * checks the server version and fills the cache from the backup repository or the network, and
 * updates copy the cached file to a staging path before uploading it. Each cached copy is found in
 * two steps, a current-cache row that maps a localid to a guid and then a file-cache row keyed by
 * that guid, while LocalFileDao maps localids to server fileids. A running cache size in CacheDao
 * is adjusted on every download, upload and delete. Download and upload paths call autoCleanUp
 * first, which evicts the oldest entries once cache plus repository size passes the configured
 * limit. Roaming-record methods call the roaming API, move entries from the local list to the
 * roaming list, and fire RoamingEventAgent.change() so listeners refresh.
 */
package cn.norvavio.qing.sdk.cloud.file;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.RoamingAPI;
import cn.norvavio.qing.sdk.cloud.dao.CacheDao;
import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.LocalFileItem;
import cn.norvavio.qing.sdk.cloud.repository.FileRepository;
import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.GroupInfo;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.event.events.RoamingEventAgent;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingIoException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.param.JSONParam;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.transfer.FileTransmitter;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stateless holder of static helpers; the only shared state is the class lock taken by the
 * synchronized size and cleanup methods.
 */
public class FileOperator {
    /**
     * Cleanup starts only when cache plus repository size reaches the per-user limit times this
     * factor, e.g. a 100 MB limit triggers at 120 MB.
     */
    private static final float DEFAULT_MULTIPLE = 1.2f;
    /**
     * Sentinel returned both by the config when no cache limit is set and by
     * FileRepository.getSize when the size is unknown.
     */
    private static final int LIMIT_UNSPECIFIED = -1;

    /**
     * Returns true when the server copy should replace the local one: when there is no cache row
     * for the localid, or when the cached fver is positive, the server fver is higher and the
     * SHA-1 differs, compared ignoring case. A cached fver of 0 or less never counts as stale.
     */
    private static boolean _hasNewVersion(String appKey, Session session, String localid, FileInfo fileInfo) {
        // 大小为零的文件不存在新旧版本之分
        if (0 == fileInfo.fsize) {
            return false;
        }
        // Two-step lookup, localid to guid and then guid to cache row; either miss leaves
        // cacheItem null and forces a new download.
        FileCacheItem cacheItem = null;
        CurrentFileCacheItem curItem = CurrentFileCacheDao.getItem(appKey, session, localid);
        if (curItem != null) {
            String quid = curItem.getGuid();
            cacheItem = FileCacheDao.getItemByGuid(appKey, session, quid);
        }
        if (cacheItem == null) {
            return true;
        }
        long cacheFver = cacheItem.getFver();
        if (cacheFver > 0 && fileInfo.fver > cacheFver) {
            String fsha1 = fileInfo.fsha;
            String cacheSha1 = cacheItem.getSha1();
            if (!fsha1.equalsIgnoreCase(cacheSha1)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Uploads the staged file to the server record behind the cache item's localid, and fails at
     * once when the localid has no fileid mapping.
     */
    private static FileInfo _uploadFile(String appKey, Session session, FileCacheItem cacheItem, File uploadFile, boolean isRoaming, ProgressListener progressListener) throws QingException {
        FileInfo fileInfo;
        String localid = cacheItem.getLocalId();
        String userid = session.getUserId();
        String fileid = LocalFileDao.getFileId(appKey, userid, localid);
        if (fileid == null) {
            throw new QingException("no fileid, can not uploaded file.");
        }
        ApiResponse<FileInfo> fileInfoApiRet = QingAPI.getFileInfo(appKey, session, fileid);
        // A "fileNotExists" reply is tolerated here, so oriFileInfo is null when the server no
        // longer has the file.
        if (!fileInfoApiRet.isOk() && !"fileNotExists".equalsIgnoreCase(fileInfoApiRet.result)) {
            throw new QingApiError(fileInfoApiRet.result, fileInfoApiRet.msg);
        }
        FileInfo oriFileInfo = fileInfoApiRet.data;
        // A roaming upload must target the existing server file and its fileid, so a missing
        // server record is an error on this path.
        if (isRoaming) {
            if (oriFileInfo == null) {
                throw new QingApiError(fileInfoApiRet.result, fileInfoApiRet.msg);
            }
            fileInfo = new FileTransmitter().uploadRoamingFile(appKey, session, oriFileInfo.groupid, oriFileInfo.parent, oriFileInfo.fname, oriFileInfo.fileid, uploadFile, progressListener);
        } else {
            String groupid;
            String parent;
            String fname;
            // For a cloud upload, a file deleted on the server is recreated at the group, parent
            // and name stored in the cache row; otherwise the server's current location and name
            // win.
            if (oriFileInfo == null) {
                groupid = cacheItem.getGroupId();
                parent = cacheItem.getParentId();
                fname = cacheItem.getFname();
            } else {
                groupid = oriFileInfo.groupid;
                parent = oriFileInfo.parent;
                fname = oriFileInfo.fname;
            }
            fileInfo = new FileTransmitter().uploadCloudFile(appKey, session, groupid, parent, fname, uploadFile, progressListener);
        }

        return fileInfo;
    }

    /**
     * Read-modify-write of the stored size under the class lock, shared with substractCacheSize
     * and clearCahce, so concurrent updates from this class don't lose an addition.
     */
    private synchronized static void addCacheSize(String appKey, Session session, long addition) throws QingException {
        QingLog.d("add cache size = %d.", addition);
        long size = CacheDao.getCurrentCacheSize(appKey, session);
        size += addition;
        CacheDao.setCurrentCacheSize(appKey, session, size);
    }

    /**
     * Records an upload failure message on the local-list entry for localId. If there is none, it
     * builds a new entry with status "fail" under a fresh local roaming id and fills type, size,
     * name, collection time and source from the roaming item, when the localid maps to a fileid
     * that has one.
     */
    public static void addUploadFialMessage(String appKey, Session session, String localId, String message) {
        LocalListItem item = LocalListDao.getItemByLocalId(appKey, session, localId);
        if (item == null) {
            item = new LocalListItem(appKey, session.getUserId(), Util.createLocalRoamingId(), null, 0, Util.getCurrentSTime(), 0, localId, null, "fail", null, false, null, null, null);
            RoamingListItem remoteItem = null;
            String fileId = LocalFileDao.getFileId(appKey, session.getUserId(), localId);
            if (null != fileId) {
                remoteItem = RoamingListOperator.getRoamingItemByFileId(appKey, session.getUserId(), fileId);
            }
            if (null != remoteItem) {
                item.setAppType(remoteItem.getAppType());
                item.setFsize(remoteItem.getFsize());
                item.setFname(remoteItem.getFname());
                item.setCollctionTime(remoteItem.getCollectionTime());
                item.setFileSrc(remoteItem.getFileSrc());
            }
        }

        if (item == null) {
            return;
        }

        item.setFailMsg(message);
        LocalListDao.saveOrUpdateItemWithCheck(appKey, session, item);
    }

    /**
     * Runs a full eviction down to the configured per-user limit once isNeedCleanUp reports the
     * 1.2x threshold was crossed, so downloads and uploads don't trigger eviction every time. A
     * QingException is only logged, and the caller goes on with its transfer.
     */
    private static void autoCleanUp(String appKey, Session session) {
        if (!isNeedCleanUp(appKey, session)) {
            return;
        }
        QingLog.d("begin autoClearUp cache");
        try {
            long cacheLimitPerUser = QingSdk.getConfig().getCacheLimitPerUser();
            clearCahce(appKey, session, cacheLimitPerUser);
        } catch (QingException e) {
            QingLog.d("autoCleanUp catch QingException: " + e.getMessage());
        }
    }

    /**
     * Returns the cache row only when its file is still on disk. A missing row also deletes the
     * stale localid mapping; a missing file returns null but keeps the rows.
     */
    public static FileCacheItem checkFileCacheItem(String appKey, Session session, String localid) throws QingException {
        FileCacheItem cacheItem = getFileCahceItem(appKey, session, localid);
        if (cacheItem == null) {
            CurrentFileCacheDao.deleteItem(appKey, session, localid);
            QingLog.d("cacheItem == null, localid = %s.", localid);
            return null;
        }
        File localFile = FileCache.getFile(appKey, session, cacheItem);
        if (!localFile.exists()) {
            QingLog.e("cache file not exists, localid = %s.", localid);
            return null;
        }
        return cacheItem;
    }

    /**
     * Deletes every current-cache and file-cache row, clears the failure messages on all
     * local-list items, then deletes the user's directory under the cache root. The result is only
     * whether that directory was deleted.
     */
    public static boolean clearAllCache(String appKey, Session session) throws QingException {
        QingLog.d("clearAllCache() begin.");
        CurrentFileCacheDao.deleteAllItems(appKey, session);
        FileCacheDao.deleteAllItems(appKey, session);

        File cacheRoot = FileCache.getCacheRoot(appKey);
        String cacheRootPath = cacheRoot.getAbsolutePath();
        File userCacheRoot = new File(cacheRootPath, session.getUserId());
        clearLocalItemFialMessage(appKey, session);
        return FileHelper.deleteDirectory(userCacheRoot);
    }

    /**
     * Evicts cache directories, oldest timestamp first, until the total of cache plus repository
     * is at most cacheLimit, then trims the repository by the rest. Returns false when some
     * deletion failed or the repository size was unknown.
     */
    private synchronized static boolean clearCahce(String appkey, Session session, long cacheLimit) throws QingException {
        String cacheRootPath = FileCache.getCacheRoot(appkey).getAbsolutePath();
        String userCachePath = cacheRootPath + File.separator + session.getUserId();

        // Four per-user subdirectories are scanned, and each scanner deletes stray files and
        // orphan directories it finds while building its map.
        String userFileCachePath = userCachePath + File.separator + "f";
        String userUploadCachePath = userCachePath + File.separator + "u";
        String userDownloadChachePath = userCachePath + File.separator + "d";
        String userThunbnailCachePath = userCachePath + File.separator + "t";

        boolean allFileDeleted = true;

        // TreeMap iterates keys in ascending order, so the lowest access or modified time is
        // evicted first; the maps are merged, so when two directories share a timestamp the one
        // from the later putAll replaces the earlier and is the only one evicted.
        Map<Long, File> access2Dir = new TreeMap<Long, File>();
        Map<Long, File> fileCacheMap = getMapFromFileCacheDir(appkey, session, userFileCachePath);
        Map<Long, File> uploadCacheMap = getMapFromUploadCacheDir(session, userUploadCachePath);
        Map<Long, File> downloadCacheMap = getMapFromDownloadCacheDir(session, userDownloadChachePath);
        Map<Long, File> thumbnailCacheMap = getMapFromThumbnailCacheDir(appkey, session, userThunbnailCachePath);

        access2Dir.putAll(fileCacheMap);
        access2Dir.putAll(uploadCacheMap);
        access2Dir.putAll(downloadCacheMap);
        access2Dir.putAll(thumbnailCacheMap);

        // The recomputed total is stored before the repository size is added, so CacheDao always
        // holds the size of the cache directories alone.
        long cacheSize = 0;
        for (Map.Entry<Long, File> entry : access2Dir.entrySet()) {
            File f = entry.getValue();
            long fsize = getDirSize(f);
            cacheSize += fsize;
        }
        CacheDao.setCurrentCacheSize(appkey, session, cacheSize);

        long repoSize = FileRepository.getSize(appkey, session.getUserId());
        // An unknown repository size counts as 0 for the loop but makes the result false even if
        // everything else deletes.
        if (LIMIT_UNSPECIFIED == repoSize) {
            QingLog.d("can NOT get size from FileRepository");
            repoSize = 0;
            allFileDeleted = false;
        }

        cacheSize += repoSize;

        Iterator<Map.Entry<Long, File>> iterator = access2Dir.entrySet().iterator();
        // Example: limit 100, directories total 80, repository 50, so 130. An oldest entry of 20
        // gives 110, which is not below 100, so it is deleted; a next entry of 15 would give 95,
        // so the loop stops at 110. The repository is then asked to free 10.
        while (iterator.hasNext() && cacheSize > cacheLimit) {
            Map.Entry<Long, File> entry = iterator.next();
            File f = entry.getValue();
            long fsize = getDirSize(f);
            long newSize = cacheSize - fsize;
            // Stops instead of going under the limit, so the loop never removes more than needed
            // to reach cacheLimit.
            if (newSize < cacheLimit)
                break;
            String fPath = f.getPath();
            boolean deleted = false;
            try {
                // File-cache directories go through deleteCacheFile so their database rows are
                // removed too and copies with local changes are kept; other directories are
                // deleted outright.
                if (fPath.startsWith(userFileCachePath)) {
                    deleted = deleteCacheFile(appkey, session, f);
                    if (deleted) {
                        cacheSize -= fsize;
                        substractCacheSize(appkey, session, fsize);
                    } else {
                        allFileDeleted = false;
                    }
                } else {
                    deleted = FileHelper.delAllFiles(f);
                    if (deleted) {
                        cacheSize -= fsize;
                        substractCacheSize(appkey, session, fsize);
                    } else {
                        allFileDeleted = false;
                    }
                }
            } catch (QingException e) {
                QingLog.d("CleanUp catch QingException: " + e.getMessage());
            }
        }


        // A limit of 0 or less empties the repository; otherwise only the part still over the
        // limit is cleared, and freeing less than asked makes the result false.
        if (cacheLimit <= 0) {
            allFileDeleted &= FileRepository.clearAll(appkey, session.getUserId());
        } else {
            long sizeDeleteRepository = cacheSize - cacheLimit;
            if (sizeDeleteRepository > 0) {
                long deletedSize = FileRepository.clear(appkey, session.getUserId(), sizeDeleteRepository);
                if (sizeDeleteRepository <= deletedSize) {
                    QingLog.d("clear FileRepository more than sizeDeleteRepository");
                    allFileDeleted &= true;
                } else {
                    QingLog.d("clear FileRepository less than sizeDeleteRepository");
                    allFileDeleted &= false;
                }
            }
        }
        return allFileDeleted;
    }

    /**
     * Clears the failure message on each local-list item that has one and saves it back; items
     * without a message are not rewritten.
     */
    private static void clearLocalItemFialMessage(String appkey, Session session) {
        for (LocalListItem item : LocalListDao.getAllItems(appkey, session)) {
            if (item != null && !TextUtils.isEmpty(item.getFailMsg())) {
                item.setFailMsg(null);
                LocalListDao.saveOrUpdateItemWithCheck(appkey, session, item);
            }
        }
    }

    /**
     * Creates the server roaming record for a local file and moves its local-list entry to the
     * roaming list. For a non-temp file with no fileid yet, op is forced to "create" and the group
     * and parent come from the cached copy; a temp file or a known fileid sends null group and
     * parent.
     */
    public static RoamingInfo createRemoteRecord(String roamingKey, String appKey, Session session, String localid, String fname, String appType, String op, long fsize, String status, String path, boolean isTemp, JSONParam customProperties) throws QingException {
        String fileid = null;
        String userid = session.getUserId();
        String groupId = null;
        String parentId = null;

        // The assignment inside the condition runs only when isTemp is false, because of
        // short-circuit evaluation, so a temp file always sends a null fileid.
        if (isTemp || !TextUtils.isEmpty(fileid = LocalFileDao.getFileId(appKey, userid, localid))) {
            groupId = null;
            parentId = null;
        } else {
            QingLog.d("fileid is null, create new roamingInfo.");
            FileCacheItem fileCacheItem = getFileCahceItem(appKey, session, localid);
            if (fileCacheItem != null) {
                groupId = fileCacheItem.getGroupId();
                parentId = fileCacheItem.getParentId();
            }
            op = "create";
        }

        ApiResponse<Object> apiRet = RoamingAPI.createRoamingFileInfo(appKey, session, fileid, groupId, parentId, fname, appType, op, fsize, status, path, isTemp, customProperties);
        // On "fileExist" the reply carries the server's existing FileInfo, and the request is sent
        // once more with that fileid; a second failure falls through to the error branch.
        if ("fileExist".equalsIgnoreCase(apiRet.result)) {
            FileInfo oriFileInfo = (FileInfo) apiRet.data;
            apiRet = RoamingAPI.createRoamingFileInfo(appKey, session, oriFileInfo.fileid, groupId, parentId, fname, appType, op, fsize, status, path, isTemp, customProperties);
        }
        if (!apiRet.isOk()) {
            // A failed create marks the non-temp local-list item "fail" and fires a change event
            // before the API error is thrown.
            if (!isTemp) {
                LocalListItem localListItem = LocalListDao.getItemByLocalId(appKey, session, localid);
                if (localListItem != null) {
                    QingLog.d("update localListItem status = fail.", localid);
                    updateLocalListItem(appKey, session, localListItem);
                }
            }
            QingLog.e("RoamingAPI._createRoamingFileInfo fail, result = %s, msg = %s.", apiRet.result, apiRet.msg);
            throw new QingApiError(apiRet.result, apiRet.msg);
        }

        RoamingInfo item = (RoamingInfo) apiRet.data;
        LocalListItem localListItem = null;
        // Temp records are matched in the local list by path, others by localid; only a non-temp
        // file whose fileid was empty gets a new localid-to-fileid mapping from the server reply.
        if (isTemp) {
            LocalListDao.deleteItemByPathFor3rdWithCheck(appKey, session, path);
        } else {
            // The local item is read before it is deleted so its failure message can be carried
            // over below.
            localListItem = LocalListDao.getItemByLocalId(appKey, session, localid);
            LocalListDao.deleteItemByLocalIdWithCheck(appKey, session, localid);
            if (TextUtils.isEmpty(fileid)) {
                LocalFileDao.saveOrUpdateItem(appKey, session, new LocalFileItem(appKey, session.getUserId(), localid, item.fileid));
            }
        }
        RoamingListItem remoteItem = new RoamingListItem(item, appKey);
        RoamingListOperator.saveOrUpdateItemWithOpv(appKey, session, remoteItem);
        // addUploadFialMessage puts the old failure message back on a local-list entry for this
        // localid after the move.
        if (localListItem != null && !TextUtils.isEmpty(localListItem.getFailMsg())) {
            addUploadFialMessage(appKey, session, localid, localListItem.getFailMsg());
        }

        // Listeners are notified only after both lists are saved.
        RoamingEventAgent.change();
        return item;
    }

    /**
     * Deletes one file-cache directory, whose name is the guid, and its rows. Returns false,
     * deleting nothing, when there is no row for the guid, or when a current mapping exists and
     * the file's lastModified differs from the stored lastMtime, which keeps a copy changed since
     * its last download or upload.
     */
    private static boolean deleteCacheFile(String appKey, Session session, File dir) throws QingException {
        FileCacheItem fileCacheItem = FileCacheDao.getItemByGuid(appKey, session, dir.getName());
        boolean deleted;
        if (fileCacheItem != null) {
            CurrentFileCacheItem cacheItem = CurrentFileCacheDao.getItem(appKey, session, fileCacheItem.getLocalId());
            if (cacheItem == null) {
                deleted = FileHelper.delAllFiles(dir);
                if (deleted) {
                    FileCacheDao.deleteItemByGuid(appKey, session, dir.getName());
                } else {
                    return false;
                }
            } else {
                // lastMtime is written after each download and upload, so equal times mean the
                // copy holds nothing newer than the server has.
                File localFile = FileCache.getFile(appKey, session, fileCacheItem);
                if (localFile.lastModified() != fileCacheItem.getLastMtime()) {
                    return false;
                }
                deleted = FileHelper.delAllFiles(dir);
                if (deleted) {
                    // Rows are removed only after the files are gone, and the localid's thumbnail
                    // directory is deleted with them.
                    CurrentFileCacheDao.deleteItem(appKey, session, cacheItem.getLocalId());
                    FileCacheDao.deleteItemByGuid(appKey, session, dir.getName());
                    File tFile = FileCache.getThumnailFile(appKey, session, cacheItem.getLocalId());
                    FileHelper.delAllFiles(tFile.getParent());
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Downloads the server file into a temp path keyed by fileid and fver, moves it under a new
     * random guid in the cache, and saves a file-cache row. It does not write the current-cache
     * mapping; openNewestFile does that.
     */
    private static FileCacheItem downloadFile(String appKey, Session session, FileInfo fileInfo, String localid, ProgressListener progressListener) throws QingException, QingIoException {
        QingLog.d("downloadFile() begin.");
        autoCleanUp(appKey, session);

        File downloadFile = FileCache.getDownloadFile(appKey, session, fileInfo.fileid, fileInfo.fver);
        FileTransmitter fileTransmitter = new FileTransmitter();
        fileTransmitter.donwloadFile(appKey, session, fileInfo.fileid, downloadFile, progressListener);

        String userid = session.getUserId();
        String quid = UUID.randomUUID().toString();
        FileCacheItem cacheItem = new FileCacheItem(appKey, userid, localid, quid, fileInfo.fname, System.currentTimeMillis(), fileInfo.fsha, fileInfo.fver, fileInfo.groupid, fileInfo.parent);
        File cacheFile = FileCache.getFile(appKey, session, cacheItem);
        downloadFile.renameTo(cacheFile);
        // The cache size grows by the moved file's length; a failed backup into the repository is
        // only logged.
        addCacheSize(appKey, session, cacheFile.length());
        FileCache.deleteDownloadFileCache(downloadFile);

        if (!FileRepository.putFile(appKey, session.getUserId(), cacheFile, fileInfo, false)) {
            QingLog.d("cannot backup file(%s)", fileInfo.fname);
        }
        // The file's lastModified after the move is stored as both mtime and lastMtime, the
        // reference deleteCacheFile and uploads compare against.
        long lastMtime = cacheFile.lastModified();
        cacheItem.setAccess(System.currentTimeMillis());
        cacheItem.setMtime(cacheFile.lastModified());
        cacheItem.setLastMtime(lastMtime);
        FileCacheDao.saveOrUpdateItem(appKey, session, cacheItem);
        return cacheItem;
    }

    /**
     * Same flow as downloadFile but copies from the backup repository. Returns null when the
     * repository lacks this file, which tells openNewestFile to fall back to the network.
     */
    private static FileCacheItem downloadFromRepository(String appKey, Session session, FileInfo fileInfo, String localid, ProgressListener progressListener) throws QingException {
        QingLog.d("downloadFromRepository() begin, fileid = %s, filename = %s.", fileInfo.fileid, fileInfo.fname);
        autoCleanUp(appKey, session);

        FileCacheItem cacheItem = null;
        File repositoryFile = FileRepository.getFile(appKey, session.getUserId(), fileInfo);
        if (repositoryFile == null) {
            QingLog.e("not file = %s in the repository", fileInfo.fname);
            return cacheItem;
        }
        File downloadFile = FileCache.getDownloadFile(appKey, session, fileInfo.fileid, fileInfo.fver);

        try {
            FileHelper.copyFile(repositoryFile, downloadFile, progressListener);
        } catch (IOException e) {
            QingLog.e("copy repository file fail");
            File downloadFileParent = downloadFile.getParentFile();
            FileHelper.delAllFiles(downloadFileParent);
            throw new QingLocalIoException(e);
        } catch (QingCancelException ex) {
            QingLog.d("cancel copy repository file");
            File downloadFileParent = downloadFile.getParentFile();
            FileHelper.delAllFiles(downloadFileParent);
            throw ex;
        }

        String userid = session.getUserId();
        String quid = UUID.randomUUID().toString();
        cacheItem = new FileCacheItem(appKey, userid, localid, quid, fileInfo.fname, System.currentTimeMillis(), fileInfo.fsha, fileInfo.fver, fileInfo.groupid, fileInfo.parent);
        File cacheFile = FileCache.getFile(appKey, session, cacheItem);
        downloadFile.renameTo(cacheFile);
        FileCache.deleteDownloadFileCache(downloadFile);
        addCacheSize(appKey, session, cacheFile.length());
        long lastMtime = cacheFile.lastModified();
        cacheItem.setAccess(System.currentTimeMillis());
        cacheItem.setMtime(lastMtime);
        cacheItem.setLastMtime(lastMtime);
        FileCacheDao.saveOrUpdateItem(appKey, session, cacheItem);
        return cacheItem;
    }

    /**
     * Maps each id to a server fileid: local ids are looked up in LocalFileDao, other ids pass
     * through. Null or empty results are dropped, so the list can be shorter than fids, in the
     * same order. Null input returns null.
     */
    public static ArrayList<String> fids2FileIds(String appKey, String userId, String[] fids) {
        if (fids == null) {
            return null;
        }
        ArrayList<String> fileIds = new ArrayList<String>(fids.length);
        for (String fid : fids) {
            if (Util.isLocalId(fid)) {
                String fileId = LocalFileDao.getFileId(appKey, userId, fid);
                fid = fileId;
            }

            if (!TextUtils.isEmpty(fid)) {
                fileIds.add(fid);
            }
        }

        return fileIds;
    }

    /**
     * Sums the lengths of the files directly in folder. Subdirectories are deleted rather than
     * counted, and an unreadable or missing folder counts as 0.
     */
    private static long getDirSize(File folder) {
        long foldersize = 0;

        File[] filelist = folder.listFiles();
        if (filelist == null) {
            return 0;
        }

        for (int i = 0; i < filelist.length; i++) {
            if (filelist[i].isDirectory()) {
                FileHelper.delAllFiles(filelist[i].getPath());
            } else {
                foldersize += filelist[i].length();
            }

        }
        return foldersize;
    }

    /**
     * Returns null when either the localid-to-guid mapping or the guid's cache row is missing.
     */
    private static FileCacheItem getFileCahceItem(String appKey, Session session, String localid) {
        FileCacheItem cacheItem = null;
        CurrentFileCacheItem curItem = CurrentFileCacheDao.getItem(appKey, session, localid);
        if (curItem == null) {
            QingLog.e("curItem == null, localid = %s.", localid);
            return cacheItem;
        }
        String quid = curItem.getGuid();
        cacheItem = FileCacheDao.getItemByGuid(appKey, session, quid);
        return cacheItem;
    }


    /**
     * Keys each download directory by the lastModified of its "dl" file; directories without it
     * and loose files are deleted.
     */
    private static Map<Long, File> getMapFromDownloadCacheDir(Session session, String downloadCachePath) {
        Map<Long, File> ret = new TreeMap<Long, File>();
        File downloadCachePathDir = new File(downloadCachePath);
        if (downloadCachePathDir.exists()) {
            File[] listFiles = downloadCachePathDir.listFiles();
            if (listFiles != null) {
                for (File f : listFiles) {
                    if (f.isDirectory()) {
                        File dFile = new File(f, "dl");
                        if (dFile.exists()) {
                            ret.put(dFile.lastModified(), f);
                        } else {
                            FileHelper.delAllFiles(f);
                        }
                    } else {
                        FileHelper.deleteFile(f);
                    }
                }
            }
        }
        return ret;
    }


    /**
     * Keys each file-cache directory by the row's access time, so recently opened files are
     * evicted last; a directory whose guid has no row is deleted.
     */
    private static Map<Long, File> getMapFromFileCacheDir(String appKey, Session session, String userFileCachePath) {
        Map<Long, File> ret = new TreeMap<Long, File>();
        File fileCachePathDir = new File(userFileCachePath);
        if (fileCachePathDir.exists()) {
            File[] listFiles = fileCachePathDir.listFiles();
            if (listFiles != null) {
                for (File f : listFiles) {
                    if (f.isDirectory()) {
                        String guid = f.getName();
                        FileCacheItem item = FileCacheDao.getItemByGuid(appKey, session, guid);
                        if (item == null) {
                            FileHelper.delAllFiles(f.getPath());
                        } else {
                            ret.put(item.getAccess(), f);
                        }
                    } else {
                        FileHelper.deleteFile(f);
                    }
                }
            }
        }
        return ret;
    }


    /**
     * Collects one entry per thumbnail directory from getThumbnailMap and deletes loose files.
     */
    private static Map<Long, File> getMapFromThumbnailCacheDir(String appKey, Session session, String thumbnailCachePath) throws QingException {
        Map<Long, File> ret = new TreeMap<Long, File>();
        File thumbnailCachePathDir = new File(thumbnailCachePath);
        if (thumbnailCachePathDir.exists()) {
            File[] listFiles = thumbnailCachePathDir.listFiles();
            if (listFiles != null) {
                for (File f : listFiles) {
                    if (f.isDirectory()) {
                        Map<Long, File> thumbnailMap = getThumbnailMap(appKey, session, f);
                        ret.putAll(thumbnailMap);
                    } else {
                        FileHelper.deleteFile(f);
                    }
                }
            }
        }
        return ret;
    }


    /**
     * The directory name is taken as the localId. The key is the mtime from the thumbnail's
     * config; a directory whose thumbnail file is missing is deleted, while one whose config has
     * no item is kept and left out of eviction.
     */
    private static Map<Long, File> getThumbnailMap(String appKey, Session session, File f) throws QingException {
        Map<Long, File> retr = new TreeMap<Long, File>();
        String localId = f.getName();
        File thumbnailFile = FileCache.getThumnailFile(appKey, session, localId);
        if (thumbnailFile.exists()) {
            ThumbnailCacheConfig cacheConfig = new ThumbnailCacheConfig(thumbnailFile);
            cacheConfig.load();
            ThumbnailConfigItem item = cacheConfig.getItem();
            if (item != null) {
                retr.put(item.getMtime(), f);
            }
        } else {
            FileHelper.delAllFiles(f);
        }
        return retr;
    }


    /**
     * Keys each upload directory by the lastModified of its "ul" file; directories without it and
     * loose files are deleted.
     */
    private static Map<Long, File> getMapFromUploadCacheDir(Session session, String uploadCachePath) {
        Map<Long, File> ret = new TreeMap<Long, File>();
        File uploadCachePathDir = new File(uploadCachePath);
        if (uploadCachePathDir.exists()) {
            File[] listFiles = uploadCachePathDir.listFiles();
            if (listFiles != null) {
                for (File f : listFiles) {
                    if (f.isDirectory()) {
                        File uFile = new File(f, "ul");
                        if (uFile.exists()) {
                            ret.put(uFile.lastModified(), f);
                        } else {
                            FileHelper.delAllFiles(f);
                        }
                    } else {
                        FileHelper.deleteFile(f);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns false when the localid has no fileid or the server answers "fileNotExists"; any
     * other API failure throws.
     */
    public static boolean hasNewVersion(String appKey, Session session, String localid) throws QingException {
        boolean ret = false;
        String fileId = LocalFileDao.getFileId(appKey, session.getUserId(), localid);
        if (fileId == null) {
            return ret;
        }
        ApiResponse<FileInfo> apiRet = QingAPI.getFileInfo(appKey, session, fileId);
        if (!apiRet.isOk()) {
            if (!"fileNotExists".equalsIgnoreCase(apiRet.result)) {
                QingLog.e("QingAPI.getFileInfo fail, fileid = %s.", fileId);
                throw new QingApiError(apiRet.result, apiRet.msg);
            }
        } else {
            ret = _hasNewVersion(appKey, session, localid, apiRet.data);
        }

        return ret;
    }

    /**
     * False when no limit is configured, when the repository size is unknown, or on any
     * QingException. The long limit is multiplied by a float, so the threshold is computed in
     * float.
     */
    private static boolean isNeedCleanUp(String appKey, Session session) {
        long cacheLimitPerUser = QingSdk.getConfig().getCacheLimitPerUser();
        if (cacheLimitPerUser == LIMIT_UNSPECIFIED) {
            return false;
        }

        long cacheSize = 0;
        try {
            cacheSize = CacheDao.getCurrentCacheSize(appKey, session);
            long repoSize = FileRepository.getSize(appKey, session.getUserId());
            if (LIMIT_UNSPECIFIED == repoSize) {
                QingLog.d("can NOT get size from FileRepository");
                return false;
            }
            cacheSize += repoSize;
        } catch (QingException e) {
            QingLog.d("isNeedCleanUp catch QingException: " + e.getMessage());
            return false;
        }
        if (cacheSize >= cacheLimitPerUser * DEFAULT_MULTIPLE) {
            return true;
        }
        return false;
    }

    /**
     * Asks the server for the latest roaming record of this localid; "notExist" and "deleted" mean
     * false, and other failures throw.
     */
    public static boolean isRoamingFile(String appKey, Session session, String localid) throws QingException {
        QingLog.d("isRoamingFile() begin.");
        ApiResponse<RoamingInfo> apiRet = QingAPI.getLastRoamingFileInfo(appKey, session, localid);
        if (!apiRet.isOk()) {
            if (!"notExist".equalsIgnoreCase(apiRet.result) && !"deleted".equalsIgnoreCase(apiRet.result)) {
                QingLog.e("QingAPI.getLastRoamingFileInfo() fail, result = %s, msg = %s", apiRet.result, apiRet.msg);
                throw new QingApiError(apiRet.result, apiRet.msg);
            }
            return false;
        }
        return true;
    }

    /**
     * Accepts either a local id or a server fileid and resolves the other through LocalFileDao.
     * The roaming item's temp flag is checked first, and the local-list item only when that gave
     * false.
     */
    public static boolean isTmpFile(String appKey, Session session, String id) {
        String localId;
        String fileId;
        boolean isTemp = false;
        if (Util.isLocalId(id)) {
            localId = id;
            fileId = LocalFileDao.getFileId(appKey, session.getUserId(), localId);
        } else {
            fileId = id;
            localId = LocalFileDao.getLocalId(appKey, session.getUserId(), fileId);
        }
        if (!TextUtils.isEmpty(fileId)) {
            RoamingListItem remoteItem = RoamingListOperator.getRoamingItemByFileId(appKey, session.getUserId(), fileId);
            if (remoteItem != null) {
                isTemp = remoteItem.isTemp();
            }
        }
        if (!isTemp && !TextUtils.isEmpty(localId)) {
            LocalListItem item = LocalListDao.getItemByLocalId(appKey, session, localId);
            if (item != null) {
                isTemp = item.isTemp();
            }
        }
        return isTemp;
    }

    /**
     * With forceOpenLocalFile the server is not contacted and the result may be null; otherwise
     * the newest version is fetched when needed.
     */
    public static File openFile(String appKey, Session session, String localid, boolean forceOpenLocalFile, ProgressListener progressListener) throws QingException {
        if (forceOpenLocalFile) {
            return openLocalFile(appKey, session, localid);
        } else {
            return openNewestFile(appKey, session, localid, progressListener);
        }
    }

    /**
     * Returns the cached file or null. A hit refreshes the access time, which is the eviction key,
     * and a miss deletes the localid's current mapping so later lookups see it as uncached.
     */
    private static File openLocalFile(String appKey, Session session, String localid) throws QingException {
        File file = null;
        QingLog.d("openLocalFile() begin.");
        CurrentFileCacheItem curItem = CurrentFileCacheDao.getItem(appKey, session, localid);
        if (curItem == null) {
            QingLog.d("curItem == null.");
            return file;
        }
        FileCacheItem cacheItem = FileCacheDao.getItemByGuid(appKey, session, curItem.getGuid());
        if (cacheItem != null) {
            file = FileCache.getFile(appKey, session, cacheItem);
            if (file != null && file.exists()) {
                cacheItem.setAccess(System.currentTimeMillis());
                FileCacheDao.saveOrUpdateItem(appKey, session, cacheItem);
            } else {
                file = null;
            }
        }

        if (file == null) {
            QingLog.d("local file == null.");
            CurrentFileCacheDao.deleteItem(appKey, session, localid);
        }
        return file;
    }

    /**
     * Unlike hasNewVersion, any getFileInfo failure here throws, including a missing server file.
     * When the local copy is current but cannot be opened, it goes on to fetch the file the same
     * way as a stale one.
     */
    private static File openNewestFile(String appKey, Session session, String localid, ProgressListener progressListener) throws QingException {
        QingLog.d("openNewestFile() begin.");
        File file = null;
        String fileId = LocalFileDao.getFileId(appKey, session.getUserId(), localid);
        if (fileId == null) {
            QingLog.d("fileid == null");
            return openLocalFile(appKey, session, localid);
        }
        ApiResponse<FileInfo> apiRet = QingAPI.getFileInfo(appKey, session, fileId);
        if (!apiRet.isOk()) {
            QingLog.e("QingAPI.getFileInfo fail, fileid = %s, result = %s, msg = %s.", fileId, apiRet.result, apiRet.msg);
            throw new QingApiError(apiRet.result, apiRet.msg);
        }
        FileInfo finfo = apiRet.data;
        if (!_hasNewVersion(appKey, session, localid, finfo)) {
            QingLog.d("there not new version in the local cache.");
            file = openLocalFile(appKey, session, localid);
            if (file != null) {
                return file;
            }
        }
        // 本地缓存不可用时先从备份仓库取，取不到再从网络下载
        FileCacheItem cacheItem = null;
        // Repository first, then network; a cancel or I/O error from the repository copy
        // propagates and skips the network.
        cacheItem = downloadFromRepository(appKey, session, finfo, localid, progressListener);
        if (cacheItem == null) {
            QingLog.d("can not get File from repository,and begin download from net.");
            cacheItem = downloadFile(appKey, session, finfo, localid, progressListener);
        }
        if (cacheItem != null) {
            // The localid now points at the new guid; the previous cache directory stays on disk
            // until eviction or the scan drops it.
            CurrentFileCacheDao.saveOrUpdateItem(appKey, session, new CurrentFileCacheItem(appKey, session.getUserId(), localid, cacheItem.getGuid()));
            file = FileCache.getFile(appKey, session, cacheItem);
        }
        return file;
    }

    /**
     * Counterpart of addCacheSize under the same class lock; the stored size is not clamped, so it
     * can go negative.
     */
    private synchronized static void substractCacheSize(String appKey, Session session, long subtraction) throws QingException {
        QingLog.v("substract cache size = %d.", subtraction);
        long size = CacheDao.getCurrentCacheSize(appKey, session);
        size -= subtraction;
        CacheDao.setCurrentCacheSize(appKey, session, size);
    }

    /**
     * Uploads the cached copy, through _uploadFile, to the server record it came from. A missing
     * cache file throws before anything is copied.
     */
    public static FileInfo updateFile(String appKey, Session session, FileCacheItem cacheItem, boolean isRoaming, ProgressListener progressListener) throws QingException {
        autoCleanUp(appKey, session);
        FileInfo fileInfo = null;
        File cacheFile = FileCache.getFile(appKey, session, cacheItem);
        if (!cacheFile.exists()) {
            QingLog.e("cache file = %s not exists", cacheFile.getAbsolutePath());
            throw new QingLocalIoException("file is not exists");
        }
        // The file is copied to a staging path keyed by guid and mtime so the upload reads a fixed
        // snapshot even if the cached file changes meanwhile.
        File uploadFile = FileCache.getUploadFile(appKey, session, cacheItem.getGuid(), cacheFile.lastModified());
        // mtime is read before the copy and stored as lastMtime only after a successful upload, so
        // a later edit still differs and blocks eviction of unsent changes.
        long mtime = cacheFile.lastModified();
        try {
            FileHelper.copyFile(cacheFile, uploadFile);
        } catch (IOException e) {
            throw new QingLocalIoException(e);
        }
        try {
            fileInfo = _uploadFile(appKey, session, cacheItem, uploadFile, isRoaming, progressListener);
            if (!FileRepository.putFile(appKey, session.getUserId(), uploadFile, fileInfo, true)) {
                QingLog.d("cannot backup file(%s)", fileInfo.fname);
            }
            FileCache.deleteUploadFileCache(uploadFile);
            addCacheSize(appKey, session, uploadFile.length());
            // 最后修改mtime
            cacheItem.setLastMtime(mtime);
            cacheItem.setAccess(System.currentTimeMillis());
            // The row takes the server's new version, hash and location, so _hasNewVersion sees
            // this copy as current.
            cacheItem.setFver(fileInfo.fver);
            cacheItem.setSha1(fileInfo.fsha);
            cacheItem.setGroupId(fileInfo.groupid);
            cacheItem.setParentId(fileInfo.parent);
            FileCacheDao.saveOrUpdateItem(appKey, session, cacheItem);
        } catch (QingException ex) {
            QingLog.v("fail to upload file %s by exception %s", cacheItem.getFname(), ex.getMessage());
            throw ex;
        } finally {
            // The staging copy is removed on success and on failure alike.
            if (uploadFile.exists()) {
                FileHelper.deleteFile(uploadFile);
            }
        }
        return fileInfo;
    }


    /**
     * Marks the item failed, saves it and notifies listeners.
     */
    private static void updateLocalListItem(String appKey, Session session, LocalListItem item) {
        item.setStatus("fail");
        LocalListDao.saveOrUpdateItemWithCheck(appKey, session, item);
        RoamingEventAgent.change();
    }

    /**
     * Updates the server roaming record, then, only if a local-list entry exists for localId,
     * moves it to the roaming list and records a localid-to-fileid mapping when none exists.
     * Without a local entry it returns with no local change and no event.
     */
    public static void updateRemoteAndLocalRecord(String appKey, Session session, String roamingId, String localId,
                                                  Boolean collection, String status, String thumbnailInfo) throws QingException {
        ApiResponse<RoamingInfo> apiRet = RoamingAPI.updateRoamingFileInfo(appKey, session, roamingId, collection, status, thumbnailInfo);
        if (!apiRet.isOk()) {
            QingLog.e("RoamingAPI.updateRoamingFileInfo fail, result = %s, msg = %s.", apiRet.result, apiRet.msg);
            throw new QingApiError(apiRet.result, apiRet.msg);
        }
        String fid = LocalFileDao.getFileId(appKey, session.getUserId(), localId);
        RoamingInfo item = apiRet.data;
        LocalListItem localListItem = LocalListDao.getItemByLocalId(appKey, session, localId);
        if (localListItem == null) {
            return;
        }
        LocalListDao.deleteItemByLocalIdWithCheck(appKey, session, localId);
        if (TextUtils.isEmpty(fid)) {
            LocalFileDao.saveOrUpdateItem(appKey, session, new LocalFileItem(appKey, session.getUserId(), localId, item.fileid));
        }

        RoamingListItem remoteItem = new RoamingListItem(item, appKey);
        RoamingListOperator.saveOrUpdateItemWithOpv(appKey, session, remoteItem);

        RoamingEventAgent.change();
    }

    /**
     * Updates the server record and writes the returned info straight into the roaming list, then
     * notifies listeners.
     */
    public static void updateRemoteRecord(String appKey, Session session, String roamingId, Boolean collection, String status, String thumbnailInfo) throws QingException {
        ApiResponse<RoamingInfo> apiRet = RoamingAPI.updateRoamingFileInfo(appKey, session, roamingId, collection, status, thumbnailInfo);
        if (!apiRet.isOk()) {
            QingLog.e("RoamingAPI.updateRoamingFileInfo fail, result = %s, msg = %s.", apiRet.result, apiRet.msg);
            throw new QingApiError(apiRet.result, apiRet.msg);
        }
        RoamingInfo updatedInfo = apiRet.data;
        RoamingListOperator.updateItem(appKey, session, updatedInfo);
        RoamingEventAgent.change();
    }

    /**
     * Like updateFile, but uploads as a cloud file to the given group, parent and name instead of
     * the file's current server location. The staging copy, mtime handling and row update follow
     * the same order.
     */
    public static FileInfo uploadCouldFile(String appKey, Session session, FileCacheItem cacheItem,
                                           String groupId, String parentId, String fname, ProgressListener progressListener) throws QingException {
        QingLog.d("uploadCouldFile begin.");
        autoCleanUp(appKey, session);
        FileInfo fileInfo;
        File cacheFile = FileCache.getFile(appKey, session, cacheItem);
        if (!cacheFile.exists()) {
            QingLog.e("cache file = %s not exists", cacheFile.getAbsolutePath());
            throw new QingLocalIoException("file is not exists");
        }
        File uploadFile = FileCache.getUploadFile(appKey, session, cacheItem.getGuid(), cacheFile.lastModified());
        long mtime = cacheFile.lastModified();
        try {
            FileHelper.copyFile(cacheFile, uploadFile);
        } catch (IOException e) {
            QingLog.e("copy upload file = %s fail", uploadFile.getAbsolutePath());
            throw new QingLocalIoException(e);
        }
        try {
            FileTransmitter fileTransmitter = new FileTransmitter();
            fileInfo = fileTransmitter.uploadCloudFile(appKey, session, groupId, parentId, fname, uploadFile, progressListener);

            if (!FileRepository.putFile(appKey, session.getUserId(), uploadFile, fileInfo, true)) {
                QingLog.d("cannot backup file(%s)", fname);
            }
            addCacheSize(appKey, session, uploadFile.length());
            cacheItem.setLastMtime(mtime);
            cacheItem.setAccess(System.currentTimeMillis());
            cacheItem.setFver(fileInfo.fver);
            cacheItem.setSha1(fileInfo.fsha);
            cacheItem.setGroupId(fileInfo.groupid);
            cacheItem.setParentId(fileInfo.parent);
            FileCacheDao.saveOrUpdateItem(appKey, session, cacheItem);
            QingLog.d("upload file = %s success.", cacheFile.getAbsolutePath());
        } catch (QingException ex) {
            QingLog.d("fail to upload file %s by exception %s", fname, ex.getMessage());
            throw ex;
        } finally {
            if (uploadFile.exists()) {
                FileHelper.deleteFile(uploadFile);
            }
        }
        return fileInfo;
    }

    /**
     * Resolves the user's private-space group id from the server and then uploads into it through
     * uploadCouldFile; a failed lookup throws before any local work.
     */
    public static FileInfo uploadFileToPrivateSpace(String appKey, Session session, FileCacheItem cacheItem, String parentId,
                                                    String fname, ProgressListener progressListener) throws QingException {
        QingLog.d("uploadFileToPrivateSpace() fileName = %s", fname);
        ApiResponse<GroupInfo> getPrivateSpaceApiRes = QingAPI.getPrivateSpace(appKey, session);
        if (!getPrivateSpaceApiRes.isOk()) {
            QingLog.e("QingAPI.getPrivateSpace fail, result = %s, msg = %s.", getPrivateSpaceApiRes.result, getPrivateSpaceApiRes.msg);
            throw new QingApiError(getPrivateSpaceApiRes.result, getPrivateSpaceApiRes.msg);
        }
        GroupInfo gInfo = getPrivateSpaceApiRes.data;
        return uploadCouldFile(appKey, session, cacheItem, gInfo.groupid, parentId, fname, progressListener);
    }

}
