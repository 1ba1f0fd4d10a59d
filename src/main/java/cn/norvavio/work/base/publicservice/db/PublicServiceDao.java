/*
 * Reads and writes public service records in a per-user SQLite table through
 * PublicServiceDbHelper. getInstance hands out one shared DAO tied to the current session's user
 * and replaces it when the user changes. Each finder builds a selection string and goes through
 * query, which maps every row to a PublicService. save does an insert-or-update keyed by service
 * id. All public instance methods are synchronized, so calls on one DAO run one at a time.
 */
package cn.norvavio.work.base.publicservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.publicservice.beans.PublicService;

import java.util.ArrayList;
import java.util.List;

public class PublicServiceDao {

    private PublicServiceDbHelper helper;
    /**
     * Shared instance, tied to the user id of the helper it holds.
     */
    private static PublicServiceDao instance;

    public PublicServiceDao(PublicServiceDbHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns null when there is no session, so callers must check. If the session's user differs
     * from the cached helper's user, the old instance is dropped and a new one opens that user's
     * database file.
     */
    public synchronized static PublicServiceDao getInstance(Context ctx) {
        Session session = SessionStorage.getSession();
        if (session != null) {
            if (instance != null) {
                String userId = session.userid;
                if (!userId.equals(instance.helper.getUserId())) {
                    instance = null;
                }
            }
            if (instance == null) {
                instance = new PublicServiceDao(new PublicServiceDbHelper(ctx, session.userid));
            }
            return instance;
        }
        return null;
    }

    public synchronized List<PublicService> getAll() {
        // Null selection, arguments, order and limit select every row in table order.
        return query(null, null, null, null);
    }

    /**
     * Returns only followed services whose name contains the text; for example, "bank" becomes the
     * argument "%bank%". A percent sign or underscore inside name acts as a LIKE wildcard.
     */
    public synchronized List<PublicService> findFollowedByName(String name) {
        StringBuilder builder = new StringBuilder();
        builder.append(PublicServiceDbHelper.NAME).append(" like ")
                .append("?").append(" and ").append(PublicServiceDbHelper.IS_FOLLOWED).append("=1");
        String[] selectionArgs = {"%" + name + "%"};
        return query(builder.toString(), selectionArgs, null, null);
    }

    /**
     * The id column is the primary key, so the list holds at most one entry.
     */
    public synchronized List<PublicService> getFollowedById(String publicServiceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(PublicServiceDbHelper.PUBSERVICE_ID).append(" = ")
                .append("?").append(" and ").append(PublicServiceDbHelper.IS_FOLLOWED).append("=1");
        String[] selectionArgs = {publicServiceId};
        return query(builder.toString(), selectionArgs, null, null);
    }

    /**
     * Never returns null. Any error is logged and the rows read before it are returned, possibly
     * none. The cursor is closed in every case.
     */
    public synchronized List<PublicService> query(String selection, String[] selectionArgs, String sortOrder, String limit) {
        Cursor c = null;
        List<PublicService> list = new ArrayList<>();
        try {
            c = helper.getReadableDatabase().query(PublicServiceDbHelper.PUB_SERVICE_TABLE,
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder,
                    limit);
            while (c.moveToNext()) {
                PublicService publicServiceDb = new PublicService();
                publicServiceDb.setPublicServiceId(c.getString(c.getColumnIndex(PublicServiceDbHelper.PUBSERVICE_ID)));
                publicServiceDb.setAppKey(c.getString(c.getColumnIndex(PublicServiceDbHelper.APP_KEY)));
                publicServiceDb.setName(c.getString(c.getColumnIndex(PublicServiceDbHelper.NAME)));
                publicServiceDb.setServiceUri(c.getString(c.getColumnIndex(PublicServiceDbHelper.SERVER_URI)));
                publicServiceDb.setPortraitUri(c.getString(c.getColumnIndex(PublicServiceDbHelper.PORTRAIT_URI)));
                publicServiceDb.setType(c.getInt(c.getColumnIndex(PublicServiceDbHelper.TYPE)));
                // Flags are stored as integers, and any nonzero value reads as true.
                boolean isFollowed = c.getInt(c.getColumnIndex(PublicServiceDbHelper.IS_FOLLOWED)) == 0 ? false : true;
                publicServiceDb.setFollowed(isFollowed);
                publicServiceDb.setIntroduction(c.getString(c.getColumnIndex(PublicServiceDbHelper.INTRODUCTION)));
                boolean isGlobal = c.getInt(c.getColumnIndex(PublicServiceDbHelper.IS_GLOBAL)) == 0 ? false : true;
                publicServiceDb.setGlobal(isGlobal);
                publicServiceDb.setMenu(c.getString(c.getColumnIndex(PublicServiceDbHelper.MENU)));
                publicServiceDb.setPurview(c.getString(c.getColumnIndex(PublicServiceDbHelper.PURVIEW)));
                list.add(publicServiceDb);

            }

        } catch (Throwable e) {
            Log.e("PubServiceDB", "listAll ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;

    }

    /**
     * Empty strings are skipped, so an update leaves those columns unchanged and an insert leaves
     * them null. Type and the two flags are always written.
     */
    private ContentValues toContentValues(PublicService publicService) {
        ContentValues values = new ContentValues();
        values.put(PublicServiceDbHelper.PUBSERVICE_ID, publicService.getPublicServiceId());
        if (!TextUtils.isEmpty(publicService.getAppKey())) {
            values.put(PublicServiceDbHelper.APP_KEY, publicService.getAppKey());
        }
        if (!TextUtils.isEmpty(publicService.getName())) {
            values.put(PublicServiceDbHelper.NAME, publicService.getName());
        }
        if (!TextUtils.isEmpty(publicService.getServiceUri())) {
            values.put(PublicServiceDbHelper.SERVER_URI, publicService.getServiceUri());
        }
        if (!TextUtils.isEmpty(publicService.getPortraitUri())) {
            values.put(PublicServiceDbHelper.PORTRAIT_URI, publicService.getPortraitUri());
        }
        if (!TextUtils.isEmpty(publicService.getMenu())) {
            values.put(PublicServiceDbHelper.MENU, publicService.getMenu());
        }
        if (!TextUtils.isEmpty(publicService.getPurview())) {
            values.put(PublicServiceDbHelper.PURVIEW, publicService.getPurview());
        }
        values.put(PublicServiceDbHelper.TYPE, publicService.getType());
        values.put(PublicServiceDbHelper.IS_FOLLOWED, publicService.isFollowed() ? 1 : 0);
        if (!TextUtils.isEmpty(publicService.getIntroduction())) {
            values.put(PublicServiceDbHelper.INTRODUCTION, publicService.getIntroduction());
        }
        values.put(PublicServiceDbHelper.IS_GLOBAL, publicService.isGlobal() ? 1 : 0);
        return values;
    }

    public synchronized <T> void save(T data) {
        saveInternal(data, false);
    }

    /**
     * Upsert keyed by service id: a lookup decides between update and insert, and records without
     * an id are ignored. The cast makes any non-PublicService argument throw; the catch logs it
     * and nothing is saved.
     */
    public synchronized <T> void saveInternal(T data, boolean smartInput) {
        Cursor c = null;
        try {
            PublicService publicService = (PublicService) data;

            if (TextUtils.isEmpty(publicService.getPublicServiceId())) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] whereArgs = {publicService.getPublicServiceId()};
            // The same whereArgs serve both the lookup and the update.
            c = db.query(PublicServiceDbHelper.PUB_SERVICE_TABLE, null, PublicServiceDbHelper.PUBSERVICE_ID + " = ? ", whereArgs, null, null, null);
            if (c.moveToFirst()) {
                db.update(PublicServiceDbHelper.PUB_SERVICE_TABLE, toContentValues(publicService), PublicServiceDbHelper.PUBSERVICE_ID + " = ? ", whereArgs);
            } else {
                // insert returns the new row id, or -1 on failure, which is only logged.
                long value = db.insert(PublicServiceDbHelper.PUB_SERVICE_TABLE, null, toContentValues(publicService));
                Log.d("kmo", "pubserviceDb value " + value);
            }
        } catch (Throwable e) {
            Log.d("kmo", "kmo pubServiceDb " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

}
