/*
 * Static wrappers around CurrentFileCacheListDataHelper that delete, read and upsert
 * current-file-cache rows, each scoped to an app id and the session's user id. Every method builds
 * a new helper from the SDK context and keeps no state. A null session fails with
 * NullPointerException when its user id is read.
 */
package cn.norvavio.qing.sdk.cloud.dao;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.db.CurrentFileCacheListDataHelper;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

/**
 * CurrentFileCache数据库管理
 */
public class CurrentFileCacheDao {

    /**
     * 删除全部项
     */
    public static void deleteAllItems(String appId, Session session) {
        QingLog.v("CurrentFileCacheDao.deleteAllItems()");
        CurrentFileCacheListDataHelper helper = new CurrentFileCacheListDataHelper(QingSdk.getSdkContext());
        helper.deleteAll(appId, session.getUserId());
    }

    /**
     * 根据localid删除
     *
     * @param localId localid
     */
    public static void deleteItem(String appId, Session session, String localId) {
        QingLog.v("CurrentFileCacheDao.deleteItem() localid = %s", localId);
        CurrentFileCacheListDataHelper helper = new CurrentFileCacheListDataHelper(QingSdk.getSdkContext());
        helper.deleteByLocalId(appId, session.getUserId(), localId);
    }

    /**
     * 根据localid获取项
     *
     * @param localId localid
     * @return CurrentFileCacheItem
     */
    public static CurrentFileCacheItem getItem(String appId, Session session, String localId) {
        CurrentFileCacheListDataHelper helper = new CurrentFileCacheListDataHelper(QingSdk.getSdkContext());
        // A null result means no row matched this local id; saveOrUpdateItem below relies on
        // exactly that check.
        CurrentFileCacheItem item = helper.getByLocalId(appId, session.getUserId(), localId);
        return item;
    }

    /**
     * 插入或者更新
     */
    public static void saveOrUpdateItem(String appId, Session session, CurrentFileCacheItem item) {
        QingLog.v("CurrentFileCacheDao.saveOrUpdateItem() localid = %s", item.getLocalId());

        CurrentFileCacheListDataHelper helper = new CurrentFileCacheListDataHelper(QingSdk.getSdkContext());
        // The upsert is keyed by local id. When a row exists, its rowId is copied onto the
        // incoming item before insertOrUpdate; when none exists, the item goes through a plain
        // insert.
        CurrentFileCacheItem oldItem = helper.getByLocalId(appId, session.getUserId(), item.getLocalId());
        if (oldItem == null) {
            helper.insert(item);
        } else {
            item.setRowId(oldItem.getRowId());
            helper.insertOrUpdate(item);
        }
    }
}
