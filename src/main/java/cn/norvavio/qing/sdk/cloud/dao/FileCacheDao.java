/*
 * Static access layer over FileCacheListDataHelper for file-cache rows, with every query filtered
 * by app id and the session's user id. Rows are looked up by guid, local id, sha1, source plus
 * source type, or a group made of source, version and thumbnail type. List lookups return the
 * helper's LinkedList as is. Every call builds its own helper from the SDK context, so nothing is
 * shared between calls.
 */
package cn.norvavio.qing.sdk.cloud.dao;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.db.FileCacheListDataHelper;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.util.LinkedList;

/**
 * Filecache数据库管理
 */
public class FileCacheDao {

    /**
     * 删除所有数据
     */
    public static void deleteAllItems(String appId, Session session) {
        QingLog.v("FileCacheDao.deleteAllItems()");
        FileCacheListDataHelper helper = new FileCacheListDataHelper(QingSdk.getSdkContext());
        helper.deleteAll(appId, session.getUserId());
    }

    /**
     * 根据guid删除数据
     */
    public static void deleteItemByGuid(String appId, Session session, String guid) {
        QingLog.v("FileCacheDao.deleteItemByGuid() guid = %s.", guid);
        FileCacheListDataHelper helper = new FileCacheListDataHelper(QingSdk.getSdkContext());
        helper.deleteByGuid(appId, session.getUserId(), guid);
    }

    /**
     * 根据guid获取数据
     */
    public static FileCacheItem getItemByGuid(String appId, Session session, String guid) {
        FileCacheListDataHelper helper = new FileCacheListDataHelper(QingSdk.getSdkContext());
        return helper.getByGuid(appId, session.getUserId(), guid);
    }

    /**
     * 获取指定分组的第一条数据
     */
    public static FileCacheItem getItemsByGroupId(String appId, Session session, String src, String
            version, String thumType) {
        FileCacheListDataHelper helper = new FileCacheListDataHelper(QingSdk.getSdkContext());
        LinkedList<FileCacheItem> files = helper.getItemsByGroupId(appId, session.getUserId(), src,
                version, thumType);
        // A group lookup that gives null or an empty list returns null instead of throwing. For
        // example, a source, version and thumbnail type with no stored rows yields null.
        if (files == null || files.isEmpty()) {
            return null;
        }
        // peek returns the head of the list without removing it, so only the first row of the
        // group is handed back and any others are ignored.
        return files.peek();
    }

    /**
     * 根据localid获取数据
     */
    public static LinkedList<FileCacheItem> getItemsByLocalId(String appId, Session session, String localid) {
        FileCacheListDataHelper helper = new FileCacheListDataHelper(QingSdk.getSdkContext());
        return helper.getItemsByLocalId(appId, session.getUserId(), localid);
    }

    /**
     * 根据sha1获取数据
     */
    public static LinkedList<FileCacheItem> getItemsBySha1(String appId, Session session, String sha1) {
        FileCacheListDataHelper helper = new FileCacheListDataHelper(QingSdk.getSdkContext());
        return helper.getItemsBySha1(appId, session.getUserId(), sha1);
    }

    /**
     * 根据源和原地址类型获取数据
     */
    public static LinkedList<FileCacheItem> getItemsBySrc(String appId, Session session, String src, long srcType) {
        FileCacheListDataHelper helper = new FileCacheListDataHelper(QingSdk.getSdkContext());
        return helper.getItemsBySrc(appId, session.getUserId(), src, srcType);
    }

    /**
     * 插入或者更新数据
     */
    public static void saveOrUpdateItem(String appId, Session session, FileCacheItem item) {
        // The item must be non-null, because its guid is read for the log before any lookup.
        QingLog.v("FileCacheDao.saveOrUpdateItem() guid = %s.", item.getGuid());
        FileCacheListDataHelper helper = new FileCacheListDataHelper(QingSdk.getSdkContext());
        // Rows are matched by guid. When a row exists, its rowId is copied onto the incoming item
        // before insertOrUpdate; when none exists, the item goes through a plain insert.
        FileCacheItem oldItem = helper.getByGuid(appId, session.getUserId(), item.getGuid());
        if (oldItem == null) {
            helper.insert(item);
        } else {
            item.setRowId(oldItem.getRowId());
            helper.insertOrUpdate(item);
        }
    }
}
