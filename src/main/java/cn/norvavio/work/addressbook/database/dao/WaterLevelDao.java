/*
 * Persists sync state records in the water level table, one row per key string and type number,
 * through UriHelper's URI and the shared DbExecutor. findWaterLevelOfType looks a row up by that
 * pair, and save uses it to choose between insert and update. toWaterLevel and toContentValues map
 * between rows and SyncState: name holds the key, mode the type and id the time. The pinned and
 * muted flags hold has_load_depts and has_load_users, stored as 1 or 0.
 */
package cn.norvavio.work.addressbook.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.addressbook.database.executor.DbExecutor;
import cn.norvavio.work.addressbook.database.executor.DbExecutorHolder;
import cn.norvavio.work.addressbook.database.uri.UriHelper;
import cn.norvavio.work.base.contacts.addressbook.model.network.SyncState;

/**
 * 水位线服务
 */

public class WaterLevelDao {
    private DbExecutor getDatabase() {
        return DbExecutorHolder.getInstance().getExecutor();
    }

    /**
     * Shortcut for type 1 that passes the user id as the key, like the type 3 and type 4 variants
     * below.
     */
    public SyncState findWaterLevelType1(String userId) {
        return findWaterLevelOfType(userId,
                1);
    }

    public SyncState findWaterLevelType3(String userId) {
        return findWaterLevelOfType(userId,
                3);
    }

    public SyncState findWaterLevelType4(String userId) {
        return findWaterLevelOfType(userId,
                4);
    }

    /**
     * Returns null when nothing matches, when the key column is empty, or on a logged read error;
     * with several matches the last row read wins. String.valueOf turns a null userId into the
     * text "null" instead of binding null.
     */
    public SyncState findWaterLevelOfType(String userId, int type) {
        SyncState result = null;
        Uri uri = getWaterLevelUri();
        String selection = "water_level_id"
                + "=? and " + "type" + "=?";
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(type)};
        Cursor cursor = getDatabase().query(uri, null, selection, selectionArgs, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result = toWaterLevel(cursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public void save(SyncState syncState) {
        // The existing row is found by name and mode, the same pair update uses as its selection;
        // syncState must be non-null.
        SyncState exist = findWaterLevelOfType(syncState.getName(), syncState.getMode());
        if (null == exist) {
            insert(syncState);
        } else {
            update(syncState);
        }
    }

    public void insert(SyncState syncState) {
        Uri uri = getWaterLevelUri();
        ContentValues cv = toContentValues(syncState);
        getDatabase().insert(uri, cv);
    }

    public void update(SyncState syncState) {
        Uri uri = getWaterLevelUri();
        ContentValues cv = toContentValues(syncState);
        // Both key columns are dropped, so the update rewrites only time and the two flags and
        // leaves the row's key unchanged.
        cv.remove("water_level_id");
        cv.remove("type");
        String selection = "water_level_id"
                + "=? and " + "type" + "=?";
        String[] selectionArgs = {String.valueOf(syncState.getName()), String.valueOf(syncState.getMode())};
        getDatabase().update(uri, cv, selection, selectionArgs);
    }

    /**
     * Returns null for a row with an empty key, so save treats such a row as missing and inserts.
     */
    private SyncState toWaterLevel(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        SyncState notifyLevel = new SyncState();
        String keyWord = cursor.getString(cursor.getColumnIndex("water_level_id"));
        if (TextUtils.isEmpty(keyWord)) {
            return null;
        }
        notifyLevel.setName(keyWord);
        notifyLevel.setId(cursor.getLong(cursor.getColumnIndex("time")));
        notifyLevel.setMode(cursor.getInt(cursor.getColumnIndex("type")));
        // Only 1 maps to true; 0 or any other value gives false.
        notifyLevel.setPinned(cursor.getInt(cursor.getColumnIndex("has_load_depts")) == 1 ? true : false);
        notifyLevel.setMuted(cursor.getInt(cursor.getColumnIndex("has_load_users")) == 1 ? true : false);

        return notifyLevel;
    }

    /**
     * Writes every field, including zeros and the key, so insert stores a full row; the booleans
     * become 1 or 0 to match what toWaterLevel reads back.
     */
    private ContentValues toContentValues(SyncState syncState) {
        ContentValues cv = new ContentValues();

        cv.put("water_level_id", syncState.getName());
        cv.put("time", syncState.getId());
        cv.put("type", syncState.getMode());
        cv.put("has_load_depts", syncState.isPinned() ? 1 : 0);
        cv.put("has_load_users", syncState.isMuted() ? 1 : 0);

        return cv;
    }

    private Uri getWaterLevelUri() {
        return UriHelper.getWaterLevelUri();
    }
}
