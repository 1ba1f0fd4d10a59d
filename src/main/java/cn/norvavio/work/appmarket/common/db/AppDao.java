/*
 * Declares per-app row storage keyed by app id, with lookups, filtered queries, single and bulk
 * writes, and deletes. Implementers also accept listeners through ListenerRegistrar and notify
 * them after writes.
 */
package cn.norvavio.work.appmarket.common.db;

import cn.norvavio.work.appmarket.common.listener.ListenerRegistrar;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.common.model.H5Info;

import java.util.List;

public interface AppDao extends ListenerRegistrar {
    AppInfo findById(String appId);

    List<AppInfo> findAll();

    /**
     * The arguments go straight to the SQLite query: a WHERE clause with ? placeholders, its
     * values, ORDER BY and LIMIT. A null means no filter, no ordering or no limit.
     */
    List<AppInfo> query(String selection, String[] selectionArgs, String sortOrder, String limit);

    void save(AppInfo info);

    /**
     * Writes only the web part (its URL) of an app's row.
     */
    void saveH5Info(H5Info info);

    void saveAll(List<AppInfo> infoList);

    void delete(AppInfo info);

    void deleteAll(List<AppInfo> info);
}
