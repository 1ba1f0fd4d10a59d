/*
 * Records local roaming entries and forwards roaming calls to QingAPI with the caller's app key
 * and session. createLocalRoamingRecord fills a new local list item. When the path maps to a known
 * file id, it takes the file name and related fields from the server roaming list; otherwise it
 * takes just the name from the current file cache. It saves the item only if one of those sources
 * has it. createRoamingFileInfo adds this device's id, name and type before forwarding; the other
 * public methods forward almost directly.
 */
package cn.norvavio.qing.sdk.cloud;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.data.GroupInfo;
import cn.norvavio.qing.sdk.data.QingUserInfo;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.internal.SdkHelper;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.param.JSONParam;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

public class RoamingAPI {

    /**
     * Returns the generated local id, or null when neither source knows the file; the record
     * carries the current time and the given path, roaming path, sha1 and version.
     */
    public static String createLocalRoamingRecord(String appKey, Session SessionKeeper,
                                                  String local_path,
                                                  String roaming_path, String sha1,
                                                  long local_version) {

        String local_id = Util.createLocalRoamingId();

        LocalListItem local_item = new LocalListItem(
                appKey,
                SessionKeeper.getUserId(),
                local_id,
                null,
                local_version,
                Util.getCurrentSTime(),
                0,
                local_path,
                roaming_path,
                sha1,
                null,
                false,
                null,
                null,
                null);

        RoamingListItem server_item = null;
        // Server data wins: a file id stored for this path selects the roaming list item, whose
        // name, collection time and source are copied.
        String id = LocalFileDao.getFileId(appKey, SessionKeeper.getUserId(), local_path);
        if (null != id) {
            server_item = RoamingListOperator.getRoamingItemByFileId(appKey,
                    SessionKeeper.getUserId(), id);
        }
        if (null != server_item) {
            local_item.setFname(server_item.getFname());
            local_item.setCollctionTime(server_item.getCollectionTime());
            local_item.setFileSrc(server_item.getFileSrc());
        } else {
            // Without a server item only the name comes from the file cache; with neither, the
            // method returns null before anything is saved.
            FileCacheItem item = getFileCacheItem(appKey, SessionKeeper, local_path);
            if (null != item) {
                local_item.setFname(item.getFname());
            } else {
                return null;
            }
        }

        // An item the DAO already holds for local_path passes its fail message on, so saving the
        // new item keeps that message.
        LocalListItem origin_item = LocalListDao.getItemByLocalId(appKey, SessionKeeper, local_path);
        if (null != origin_item) {
            local_item.setFailMsg(origin_item.getFailMsg());
        }

        // Reached only once a name was found; the save goes through the DAO's checked
        // save-or-update.
        LocalListDao.saveOrUpdateItemWithCheck(appKey, SessionKeeper, local_item);

        return local_id;
    }

    public static ApiResponse<Object> createRoamingFileInfo(
            String appKey,
            Session SessionKeeper,
            String fileId,
            String groupId,
            String parentId,
            String name,
            String app_type,
            String operation,
            long fsize,
            String status,
            String path,
            boolean third_party,
            JSONParam jsonParam
    )  throws QingException {
        // Callers never pass device details: the id and name come from this device and the type is
        // the fixed text android.
        String deviceId = SdkHelper.getDeviceId();
        String deviceType = "android";
        String deviceName = Util.getDeviceName();
        return QingAPI.createRoamingFileInfo(appKey, SessionKeeper, fileId, groupId, parentId, name,
               app_type, operation, deviceId, deviceType, deviceName, fsize,status, path, third_party,
                jsonParam);
    }

    public static ApiResponse<Void> deleteRoamingFileInfo(String appKey,  Session SessionKeeper,
                                                   String roamingInfoId) throws QingException {
        // Pure pass-through; any QingException from QingAPI reaches the caller.
        return QingAPI.deleteRoamingFileInfo(appKey, SessionKeeper, roamingInfoId);
    }

    /**
     * 获取文件缓存信息
     */
    private static FileCacheItem getFileCacheItem(String appKey,
            Session SessionKeeper, String filepath) {
        FileCacheItem fileCacheItem = null;
        // Two-step lookup: the path finds the current cache entry, whose guid then selects the
        // full cache item; no current entry means null.
        CurrentFileCacheItem item = CurrentFileCacheDao.getItem(appKey, SessionKeeper, filepath);
        if (item != null) {
            fileCacheItem = FileCacheDao.getItemByGuid(appKey, SessionKeeper, item.getGuid());
        }
        return fileCacheItem;
    }

    public static ApiResponse<RoamingInfo> getLastRoamingFileInfo(String appKey, Session SessionKeeper,
            String fileId) throws QingException {
        return QingAPI.getLastRoamingFileInfo(appKey, SessionKeeper, fileId);
    }

    public static ApiResponse<RoamingInfo> getRoamingFileInfo(String appKey, Session SessionKeeper, String roamingInfoId)
            throws QingException {

        return QingAPI.getRoamingFileInfo(appKey, SessionKeeper, roamingInfoId);
    }

    public static ApiResponse<GroupInfo> getRoamingTemporaryInfo(String appKey, Session SessionKeeper)
            throws QingException {
        return QingAPI.getRoamingTemporaryInfo(appKey, SessionKeeper);
    }

    public static ApiResponse<QingUserInfo> getUserByid(String appKey, Session SessionKeeper)
            throws QingException {
        // Looks up the session's own user; the id comes from the session, not from a parameter.
        return QingAPI.getUserById(appKey, SessionKeeper, SessionKeeper.getUserId());
    }

    public  static ApiResponse<Void> setRoamingSwitch(String appKey,  Session SessionKeeper,
               boolean switch_roaming) throws QingException {
        return QingAPI.setRoamingSwitch(appKey, SessionKeeper, switch_roaming);
    }

    public static ApiResponse<RoamingInfo> updateRoamingFileInfo(String appKey, Session SessionKeeper,
                                                          String roamingInfoId, Boolean collection,
                                                          String status, String thumbnailInfo) throws
            QingException {
        // The wrapper always passes null as QingAPI's last argument, so callers cannot set it
        // here.
        return QingAPI.updateRoamingFileInfo(appKey, SessionKeeper, roamingInfoId, collection,
                status, thumbnailInfo, null);
    }
}
