/*
 * Stores AppInfo objects as rows of table t_app in the current user's SQLite database. Every call
 * fetches the database through AppDatabaseHelper.getInstance, so each operation hits whichever
 * user is active at that moment. Two private mappers convert between cursor rows and
 * ContentValues, and the reads, upserts, bulk updates and deletes are built on them. After a
 * write, the registered listeners get onComplete synchronously on the calling thread.
 * ServiceRegistry hands out a single shared instance, so all callers share one listener list.
 */
package cn.norvavio.work.appmarket.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.norvavio.work.appmarket.common.listener.Listener;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.common.model.H5Info;

import java.util.ArrayList;
import java.util.List;

class AppDaoImpl implements AppDao {
    /**
     * setListener rejects duplicates. No method here removes an entry, so a registered listener
     * stays referenced for the life of this object.
     */
    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * Columns are read by name, so their order in the table does not matter. The six package and
     * web fields go into the mark bean in a single call, and that bean later feeds getPackageInfo
     * and getH5Info.
     */
    private AppInfo cursorToAppInfo(Cursor c) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(c.getString(c.getColumnIndex("id")));
        appInfo.setIcon(c.getString(c.getColumnIndex("icon")));
        appInfo.setAppKey(c.getString(c.getColumnIndex("appKey")));
        appInfo.setContType(c.getString(c.getColumnIndex("contType")));
        appInfo.setName(c.getString(c.getColumnIndex("name")));
        appInfo.setAppType(c.getInt(c.getColumnIndex("appType")));
        appInfo.setDescription(c.getString(c.getColumnIndex("description")));
        appInfo.setSortId(c.getInt(c.getColumnIndex("sortId")));
        appInfo.setPreShowType(c.getInt(c.getColumnIndex("preShowType")));
        appInfo.setMarkBean(
                c.getString(c.getColumnIndex("version")),
                c.getInt(c.getColumnIndex("versionCode")),
                c.getString(c.getColumnIndex("packageName")),
                c.getString(c.getColumnIndex("upgradeInfo")),
                c.getString(c.getColumnIndex("downloadMd5")),
                c.getString(c.getColumnIndex("url"))
        );

        return appInfo;
    }

    /**
     * The package and web columns come from getPackageInfo and getH5Info. Those copy mark-bean
     * values only on their first call and then cache them, so mark fields changed after that call
     * are not written. The version column gets an empty string when there is no mark bean.
     */
    private ContentValues toContentValues(AppInfo info) {
        ContentValues values = new ContentValues();

        values.put("id", info.getAppId());
        values.put("icon", info.getIcon());
        values.put("appKey", info.getAppKey());
        values.put("contType", info.getContType());
        values.put("name", info.getName());
        values.put("appType", info.getAppType());
        values.put("version", info.getVersion());
        values.put("description", info.getDescription());
        values.put("versionCode", info.getPackageInfo().getVersionCode());
        values.put("packageName", info.getPackageInfo().getPackageName());
        values.put("upgradeInfo", info.getPackageInfo().getUpgradeInfo());
        values.put("downloadMd5", info.getPackageInfo().getDownloadMd5());
        values.put("url", info.getH5Info().getH5Url());
        values.put("sortId", info.getSortId());
        values.put("preShowType", info.getPreShowType());
        return values;
    }

    @Override
    public AppInfo findById(String appId) {
        // A null or empty id returns null without opening the database, and an id with no matching
        // row also returns null.
        if (!TextUtils.isEmpty(appId)) {
            final SQLiteDatabase db = AppDatabaseHelper.getInstance().getReadableDatabase();
            Cursor c = db.query("t_app",
                    null,
                    "id = ? ",
                    new String[]{
                            appId
                    },
                    null,
                    null,
                    null
            );

            // The finally block closes the cursor even when the method returns early from inside
            // the try.
            try {
                if (c.moveToFirst()) {
                    return cursorToAppInfo(c);
                }

            } finally {
                c.close();
            }
        }
        return null;
    }

    @Override
    public List<AppInfo> findAll() {
        // Passing all nulls means no WHERE clause, the default order and no LIMIT, so every row
        // comes back.
        return query(null, null, null, null);
    }

    @Override
    public List<AppInfo> query(String selection, String[] selectionArgs, String sortOrder, String limit) {

        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        Cursor c = null;
        try {
            final SQLiteDatabase db = AppDatabaseHelper.getInstance().getReadableDatabase();
            c = db.query("t_app",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder,
                    limit);

            // The result is an empty list, not null, when no rows match. The finally block closes
            // the cursor even if mapping a row throws.
            while (c.moveToNext()) {
                appInfoList.add(cursorToAppInfo(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return appInfoList;
    }

    @Override
    public void save(AppInfo info) {
        if (info != null) {
            final ContentValues values = toContentValues(info);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = AppDatabaseHelper.getInstance().getWritableDatabase();

                c = db.query("t_app",
                        null,
                        "id = ? ",
                        new String[]{
                                info.getAppId()
                        },
                        null,
                        null,
                        null
                );
                // This is an upsert: an existing row with this id is updated in place, otherwise a
                // new row is inserted. Both paths use the same ContentValues, and those include
                // the id.
                if (c.moveToFirst()) {
                    // 更新
                    db.update("t_app",
                            values,
                            "id = ? ",
                            new String[]{
                                    info.getAppId()
                            }
                    );
                } else {
                    // 新增
                    db.insert("t_app", null, values);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // This line is reached only if no exception escaped the write, so a failed write
            // notifies nobody.
            notifyListeners();
        }
    }

    @Override
    public void saveH5Info(H5Info info) {
        // Only the url column changes. If no row has this app id, the update matches nothing and
        // the table stays the same, yet listeners are still notified.
        ContentValues values = new ContentValues();
        values.put("url", info.getH5Url());
        AppDatabaseHelper.getInstance().getWritableDatabase().update("t_app", values, "id = ? ",
                new String[]{info.getAppId()});
        notifyListeners();
    }

    @Override
    public void setListener(Listener t) {
        if (!listeners.contains(t)) {
            listeners.add(t);
        }
    }

    @Override
    public void saveAll(List<AppInfo> infoList) {
        if (infoList != null) {
            final SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
            // The whole batch runs in one transaction. If any update throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every update. Ids
            // with no existing row are not added, because only update is called.
            db.beginTransaction();
            try {
                for (AppInfo info : infoList) {
                    db.update("t_app", toContentValues(info), "id = ? ", new String[]{info.getAppId()});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyListeners();
        }
    }

    /**
     * Runs each listener in turn on the caller's thread, so a slow listener delays the caller that
     * made the write.
     */
    public void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onComplete();
        }
    }

    @Override
    public void delete(AppInfo info) {
        if (info != null) {
            // Errors from the delete are swallowed, so listeners are notified even when nothing
            // was removed.
            try {
                final SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
                db.delete("t_app",
                        "id = ? ",
                        new String[]{
                                info.getAppId()
                        }
                );
            } catch (Exception e) {

            }
            notifyListeners();
        }
    }

    @Override
    public void deleteAll(List<AppInfo> infoList) {
        // A null or empty list does nothing and notifies nobody.
        if (infoList != null && !infoList.isEmpty()) {
            final SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            try {
                for (AppInfo appInfo : infoList) {
                    db.delete("t_app",
                            "id = ? ",
                            new String[]{
                                    appInfo.getAppId()
                            }
                    );
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            notifyListeners();
        }
    }

}
