/*
 * Keeps the mapping between local ids and file ids through LocalFileListDataHelper, per app and
 * user. Every method is static synchronized, so calls from different threads run one at a time on
 * the class monitor. This also keeps the read-then-write in saveOrUpdateItem from interleaving
 * with the other methods here. The two lookups take a raw user id rather than a session.
 */
package cn.norvavio.qing.sdk.cloud.dao;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.db.LocalFileListDataHelper;
import cn.norvavio.qing.sdk.cloud.entry.LocalFileItem;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

/**
 * LocalFile数据库管理
 */
public class LocalFileDao {

    /**
     * 根据localid删除
     */
    public static synchronized void deleteItemByLocalId(String appId, Session session, String localId) {
        QingLog.v("LocalFileDao.deleteItemByLocalId() localid = %s.", localId);
        LocalFileListDataHelper helper =
                new LocalFileListDataHelper(QingSdk.getSdkContext());

        helper.deleteByLocalId(appId, session.getUserId(), localId);
    }

    /**
     * 获取localid对应的fileid
     */
    public static synchronized String getFileId(String appId, String userId, String localId) {
        // A missing row yields null rather than an exception; for example, an unknown local id
        // returns a null file id.
        LocalFileItem item = new LocalFileListDataHelper(QingSdk.getSdkContext()).getByLocalId(appId, userId, localId);
        String fileId = null;
        if (item != null) {
            fileId = item.getFileId();
        }
        return fileId;
    }

    /**
     * 获取fileid对应的localid
     */
    public static synchronized String getLocalId(String appId, String userId, String fileId) {
        // This is the reverse lookup of getFileId and follows the same rule: no row for the file
        // id gives a null local id.
        LocalFileItem item = new LocalFileListDataHelper(QingSdk.getSdkContext()).getByFileId(appId, userId, fileId);
        String localId = null;
        if (item != null) {
            localId = item.getLocalId();
        }
        return localId;
    }

    /**
     * 插入或更新
     */
    public static synchronized void saveOrUpdateItem(String appId, Session session, LocalFileItem item) {
        QingLog.v("LocalFileDao.saveOrUpdateItem() fileid = %s, localid = %s.", item.getFileId(), item.getLocalId());

        LocalFileListDataHelper helper =
                new LocalFileListDataHelper(QingSdk.getSdkContext());

        // Rows are matched by local id. When a row exists, its rowId is copied onto the item,
        // which is then written with update, not insertOrUpdate.
        LocalFileItem itemDb = helper.getByLocalId(appId, session.getUserId(), item.getLocalId());
        if (itemDb == null) {
            helper.insert(item);
        } else {
            item.setRowId(itemDb.getRowId());
            helper.update(item);
        }
    }
}
