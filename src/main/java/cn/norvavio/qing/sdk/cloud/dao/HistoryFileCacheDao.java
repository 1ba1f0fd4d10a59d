/*
 * Static access layer over HistoryFileCacheListDataHelper for history-file cache rows, scoped by
 * app id and the session's user id. Rows can be removed or fetched by guid or by history id, or
 * all fetched at once, and saving matches on history id. Each method builds its own helper from
 * the SDK context and holds no state.
 */
package cn.norvavio.qing.sdk.cloud.dao;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.db.HistoryFileCacheListDataHelper;
import cn.norvavio.qing.sdk.cloud.entry.HistoryFileCacheItem;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.util.LinkedList;

/**
 *  HistoryFileCache数据库管理
 */

public class HistoryFileCacheDao {

    /**
     * 根据guid删除
     */
    public static void deleteItemByGuid(String appId, Session session, String guid) {
        QingLog.v("HistoryFileCacheDao.deleteItemByGuid() historyid = %s.", guid);
        HistoryFileCacheListDataHelper helper = new HistoryFileCacheListDataHelper(QingSdk.getSdkContext());
        helper.deleteByGuid(appId, session.getUserId(), guid);
    }

    /**
     * 根据historyid删除
     */
    public static void deleteItemByHistoryId(String appId, Session session, String historyid) {
        QingLog.v("HistoryFileCacheDao.deleteItemByHistoryId() historyid = %s.", historyid);
        HistoryFileCacheListDataHelper helper = new HistoryFileCacheListDataHelper(QingSdk.getSdkContext());
        helper.deleteByHistoryid(appId, session.getUserId(), historyid);
    }

    /**
     * 获取所有数据
     */
    public static LinkedList<HistoryFileCacheItem> getAllItems(String appId, Session session) {
        HistoryFileCacheListDataHelper helper = new HistoryFileCacheListDataHelper(QingSdk.getSdkContext());
        // The whole set of rows for this app and user is loaded into one LinkedList, so the cost
        // grows with the number of stored history entries.
        return helper.selectAll(appId, session.getUserId());
    }

    /**
     * 根据guid获取数据
     */
    public static HistoryFileCacheItem getItemByGuid(String appId, Session session, String guid) {
        HistoryFileCacheListDataHelper helper = new HistoryFileCacheListDataHelper(QingSdk.getSdkContext());
        return helper.getByGuid(appId, session.getUserId(), guid);
    }

    /**
     * 根据historyid获取数据
     */
    public static HistoryFileCacheItem getItemByHistoryId(String appId, Session session, String historyid) {
        HistoryFileCacheListDataHelper helper = new HistoryFileCacheListDataHelper(QingSdk.getSdkContext());
        return helper.getByHistoryId(appId, session.getUserId(), historyid);
    }

    /**
     * 插入或更新
     */
    public static void saveOrUpdateItem(String appId, Session session, HistoryFileCacheItem item) {
        QingLog.v("HistoryFileCacheDao.saveOrUpdateItem() historyid = %s.", item.getHistoryId());
        HistoryFileCacheListDataHelper helper = new HistoryFileCacheListDataHelper(QingSdk.getSdkContext());
        // Matching uses the history id, not the guid. An item whose guid differs from the stored
        // row's is still treated as the same record: the stored rowId is copied onto it, and it
        // goes to insertOrUpdate instead of insert.
        HistoryFileCacheItem oldItem = helper.getByHistoryId(appId, session.getUserId(), item
                .getHistoryId());
        // No stored row has this history id, so the item is inserted as a new row.
        if (oldItem == null) {
            helper.insert(item);
        } else {
            item.setRowId(oldItem.getRowId());
            helper.insertOrUpdate(item);
        }
    }
}
