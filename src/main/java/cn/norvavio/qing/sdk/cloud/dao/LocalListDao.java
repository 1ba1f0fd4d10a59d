/*
 * Maintains the local list table through LocalListDataHelper, keyed by local id or, for
 * third-party entries, by path, and scoped by app id and the session's user id. Every write in the
 * WithCheck methods is followed by a RoamingListOperator duplication call for the same local id or
 * path. All methods are static synchronized on the class, so a write and its follow-up call run
 * without any other method of this class interleaving.
 */
package cn.norvavio.qing.sdk.cloud.dao;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.db.LocalListDataHelper;
import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.util.List;

/**
 * LocalList数据库管理
 */
public class LocalListDao {

    /**
     * 根据localid删除
     */
    public static synchronized void deleteItemByLocalIdWithCheck(String appId, Session session, String localid) {
        QingLog.d("LocalListDao.deleteItemByLocalIdWithCheck() localid = %s.", localid);

        LocalListDataHelper helper = new LocalListDataHelper(QingSdk.getSdkContext());
        helper.deleteByLocalId(appId, session.getUserId(), localid);
        // The duplication handling is called only after the delete has been issued, with the same
        // local id that was just removed.
        RoamingListOperator.handleLocalDuplication(appId, session.getUserId(), localid);
    }

    /**
     * 根据3rd路径删除
     */
    public static synchronized void deleteItemByPathFor3rdWithCheck(String appId, Session session, String path) {
        QingLog.d("LocalListDao.deleteItemByPathFor3rdWithCheck() path = %s.", path);

        LocalListDataHelper helper = new LocalListDataHelper(QingSdk.getSdkContext());
        helper.deleteByPath(appId, session.getUserId(), path);
        RoamingListOperator.handleLocal3rdDuplication(appId, session.getUserId(), path);
    }

    /**
     * 根据漫游列表项id删除
     */
    public static synchronized void deleteItemByRoamingIdWithCheck(String appId, Session session, String roamingid) {
        QingLog.d("LocalListDao.deleteItemByRoamingIdWithCheck() localRoamingid = %s.", roamingid);

        LocalListDataHelper helper = new LocalListDataHelper(QingSdk.getSdkContext());
        // The item is read first because its local id is needed for the duplication handling once
        // the row is gone. Calling another synchronized method here does not block, because Java
        // monitors are reentrant.
        LocalListItem item = getItemByLocalRoamingId(appId, session, roamingid);
        // An unknown roaming id deletes nothing and skips the duplication handling entirely.
        if (item != null) {
            helper.deleteByLocalRoamingId(appId, session.getUserId(), roamingid);
            RoamingListOperator.handleLocalDuplication(appId, session.getUserId(), item.getLocalId());
        }
    }

    /**
     * 获取所有数据
     */
    public static synchronized List<LocalListItem> getAllItems(String appId, Session session) {
        LocalListDataHelper helper = new LocalListDataHelper(QingSdk.getSdkContext());
        // Returns the helper's list for this app and user unchanged; no duplication handling is
        // involved in reads.
        return helper.getAllLocalListItems(appId, session.getUserId());
    }

    /**
     * 根据localid获取数据
     */
    public static synchronized LocalListItem getItemByLocalId(String appId, Session session, String localId) {
        LocalListDataHelper helper = new LocalListDataHelper(QingSdk.getSdkContext());
        return helper.selectByLocalId(appId, session.getUserId(), localId);
    }

    /**
     * 根据漫游列表项ID获取数据
     */
    public static synchronized LocalListItem getItemByLocalRoamingId(String appId, Session session, String localRoamingId) {
        LocalListDataHelper helper = new LocalListDataHelper(QingSdk.getSdkContext());
        return helper.getItemByLocalRoamingId(appId, session.getUserId(), localRoamingId);
    }

    /**
     * 根据3rd目录获取数据
     */
    public static synchronized LocalListItem getItemByPath(String appId, Session session, String path) {
        LocalListDataHelper helper = new LocalListDataHelper(QingSdk.getSdkContext());
        return helper.selectByPath(appId, session.getUserId(), path);
    }

    /**
     * 3rd插入或更新数据
     */
    public static synchronized void saveOrUpdateItemFor3rdWithCheck(String appId, Session session, LocalListItem item) {
        QingLog.d("LocalListDao.saveOrUpdateItemFor3rdWithCheck() path = %s.", item.getPath());

        LocalListDataHelper helper = new LocalListDataHelper(QingSdk.getSdkContext());

        // Third-party entries are matched by path instead of local id. When a row exists, its
        // rowId is copied onto the item before insertOrUpdate.
        LocalListItem itemDb = helper.selectByPath(appId, session.getUserId(), item.getPath());
        if (itemDb == null) {
            helper.insert(item);
        } else {
            item.setRowId(itemDb.getRowId());
            helper.insertOrUpdate(item);
        }

        // The duplication handling runs after either branch, so it is called for a fresh insert as
        // well as for a replaced row.
        RoamingListOperator.handleLocal3rdDuplication(appId, session.getUserId(), item.getPath());
    }

    /**
     * 插入或更新数据
     */
    public static synchronized void saveOrUpdateItemWithCheck(String appId, Session session, LocalListItem item) {
        QingLog.d("LocalListDao.saveOrUpdateItemWithCheck() localid = %s.", item.getLocalId());

        LocalListDataHelper helper = new LocalListDataHelper(QingSdk.getSdkContext());
        // This is the same upsert as the path variant, but keyed on local id, so two items with
        // different paths but equal local ids map to the same stored row.
        LocalListItem itemDb = helper.selectByLocalId(appId, session.getUserId(), item.getLocalId());
        if (itemDb == null) {
            helper.insert(item);
        } else {
            item.setRowId(itemDb.getRowId());
            helper.insertOrUpdate(item);
        }

        // The duplication handling is called only after the write, with the item's local id,
        // whichever branch was taken.
        RoamingListOperator.handleLocalDuplication(appId, session.getUserId(), item.getLocalId());
    }
}
