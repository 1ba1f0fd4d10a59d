package cn.norvavio.work.appmarket.common.db;

import cn.norvavio.work.appmarket.common.listener.ListenerRegistrar;
import cn.norvavio.work.appmarket.common.model.AppInfo;

import java.util.List;

/**
 * Stores AppInfo rows keyed by appId. Registered listeners are told after writes.
 */
public interface AppDao extends ListenerRegistrar {
    AppInfo findById(String appId);

    List<AppInfo> findAll();

    List<AppInfo> query(String selection, String[] selectionArgs, String sortOrder, String limit);

    void save(AppInfo info);

    void saveAll(List<AppInfo> infoList);

    void delete(AppInfo info);

    void deleteAll(List<AppInfo> info);
}
