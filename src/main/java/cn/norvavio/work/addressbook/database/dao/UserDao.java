/*
 * Stores and reads server user records in the local user table, reached through a content URI from
 * UriHelper and the shared DbExecutor. saveUser works as an upsert: it looks the user up by id
 * with queryUser, then calls insertUser or updateUser. toServerUser turns rows into ServerUser
 * objects, and toContentValues turns objects into column values while skipping unset fields, so an
 * update leaves those columns unchanged. Every method here except deleteUser and bulkInsertUsers
 * treats a user id of 0 as no user.
 */
package cn.norvavio.work.addressbook.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.addressbook.database.executor.DbExecutor;
import cn.norvavio.work.addressbook.database.executor.DbExecutorHolder;
import cn.norvavio.work.addressbook.database.uri.UriHelper;
import cn.norvavio.work.addressbook.database.selection.SelectionBuilder;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;

import java.util.ArrayList;
import java.util.List;

/**
 * user服务类
 */

public class UserDao {
    private DbExecutor getDatabase() {
        return DbExecutorHolder.getInstance().getExecutor();
    }

    /**
     * Deletes every row whose user_id matches uid, with no check for 0 or for whether a row
     * exists.
     */
    public void deleteUser(long uid) {
        Uri uri = getUserUri();
        String[] selectionArgs = {String.valueOf(uid)};
        String selection = "user_id"
                + "=?";
        getDatabase().delete(uri, selection, selectionArgs);
    }

    /**
     * Upsert keyed on user id: a null user or id 0 is ignored, otherwise a lookup decides between
     * insert and update.
     */
    public void saveUser(ServerUser user) {
        if (null == user)
            return;

        if (user.getUserId() == 0) {
            return;
        }

        ServerUser oldUser = queryUser(user.getUserId());
        if (null == oldUser){
            insertUser(user);
        } else {
            updateUser(user);
        }
    }

    /**
     * Builds one ContentValues per user and hands them all to the executor in a single bulkInsert
     * call. users must be non-null, and unlike insertUser there is no check for id 0.
     */
    public void bulkInsertUsers(List<ServerUser> users) {
        List<ContentValues> cvList = new ArrayList<>();
        for (ServerUser user: users){
            ContentValues cv = toContentValues(user);
            // SelectionBuilder is given each user's values and id before they are queued.
            SelectionBuilder.putUserSelection(cv, user.getUserId());
            cvList.add(cv);
        }
        Uri uri = getUserUri();
        getDatabase().bulkInsert(uri, cvList.toArray(new ContentValues[users.size()]));
    }

    /**
     * Returns null for id 0 or when no row matches. If several rows match, the last one read wins,
     * because each loop pass overwrites result.
     */
    public ServerUser queryUser(long uid) {
        ServerUser result = null;
        if (uid == 0) {
            return result;
        }
        Uri uri = getUserUri();
        String selection = "user_id"
                + " = ?";
        String[] selectionArgs = {String.valueOf(uid)};
        Cursor cursor = getDatabase().query(uri, null, selection, selectionArgs, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result = toServerUser(cursor);
                }
            }
        } catch (Exception ex) {
            // Read errors are logged and swallowed, so the caller gets null or the last row mapped
            // before the failure.
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Inserts without checking for an existing row; saveUser is the path that first checks for
     * one.
     */
    public void insertUser(ServerUser user) {
        if (null == user)
            return;
        if (user.getUserId() == 0)
            return;
        Uri uri = getUserUri();
        ContentValues cv = toContentValues(user);
        getDatabase().insert(uri, cv);
    }

    public void updateUser(ServerUser user) {
        if (null == user)
            return;
        if (user.getUserId() == 0)
            return;
        Uri uri = getUserUri();
        // Only non-empty fields reach cv, so columns for unset fields keep their stored values.
        // user_id is also written, but it equals the selection value.
        ContentValues cv = toContentValues(user);
        String selection = "user_id"
                + "=?";
        String[] selectionArgs = {String.valueOf(user.getUserId())};
        getDatabase().update(uri, cv, selection, selectionArgs);
    }

    /**
     * Each optional column is read only if the cursor has it, since getColumnIndex returns -1
     * otherwise; a missing column leaves that field at its default. user_id alone is read without
     * the check.
     */
    private ServerUser toServerUser(Cursor cursor) {
        if (null == cursor)
            return null;
        ServerUser user = new ServerUser();
        user.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        if (cursor.getColumnIndex("user_avater") != -1)
            user.setAvatar(cursor.getString(cursor.getColumnIndex("user_avater")));
        if (cursor.getColumnIndex("user_first_name") != -1)
            user.setFirstName(cursor.getString(cursor.getColumnIndex("user_first_name")));
        if (cursor.getColumnIndex("user_last_name") != -1)
            user.setLastName(cursor.getString(cursor.getColumnIndex("user_last_name")));
        if (cursor.getColumnIndex("user_email") != -1)
            user.setEmail(cursor.getString(cursor.getColumnIndex("user_email")));
        if (cursor.getColumnIndex("user_phone_num") != -1)
            user.setPhoneNumber(cursor.getString(cursor.getColumnIndex("user_phone_num")));
        if (cursor.getColumnIndex("user_address") != -1)
            user.setAddress(cursor.getString(cursor.getColumnIndex("user_address")));
        if (cursor.getColumnIndex("user_pinyin") != -1)
            user.setPinyin(cursor.getString(cursor.getColumnIndex("user_pinyin")));
        if (cursor.getColumnIndex("user_sex") != -1)
            user.setSex(cursor.getInt(cursor.getColumnIndex("user_sex")));
        if (cursor.getColumnIndex("user_status") != -1)
            user.setStatus(cursor.getInt(cursor.getColumnIndex("user_status")));
        if (cursor.getColumnIndex("user_json_info") != -1)
            user.setJsonInfo(cursor.getString(cursor.getColumnIndex("user_json_info")));
        if (cursor.getColumnIndex("user_create_time") != -1)
            user.setCreateTime(cursor.getLong(cursor.getColumnIndex("user_create_time")));
        if (cursor.getColumnIndex("user_update_time") != -1)
            user.setUpdateTime(cursor.getLong(cursor.getColumnIndex("user_update_time")));
        if (cursor.getColumnIndex("user_delelte_time") != -1)
            user.setDeleteTime(cursor.getLong(cursor.getColumnIndex("user_delelte_time")));
        if (cursor.getColumnIndex("user_nick_name") != -1)
            user.setNickName(cursor.getString(cursor.getColumnIndex("user_nick_name")));
        if (cursor.getColumnIndex("user_sort_key") != -1)
            user.setSortKey(cursor.getInt(cursor.getColumnIndex("user_sort_key")));
        if (cursor.getColumnIndex("user_page") != -1)
            user.setPage(cursor.getInt(cursor.getColumnIndex("user_page")));
        if (cursor.getColumnIndex("user_is_favorite") != -1)
            user.setFavoriteCode(cursor.getInt(cursor.getColumnIndex("user_is_favorite")));
        return user;
    }

    /**
     * Empty strings and zero numbers are not written. For example, a user with sex 0 and status 2
     * adds only user_status=2 of those two.
     */
    private ContentValues toContentValues(ServerUser user){
        ContentValues cv = new ContentValues();
        if (user.getUserId() != 0)
            cv.put("user_id", user.getUserId());

        if (!TextUtils.isEmpty(user.getAvatar()))
            cv.put("user_avater", user.getAvatar());
        if (!TextUtils.isEmpty(user.getNickName()))
            cv.put("user_nick_name", user.getNickName());
        if (!TextUtils.isEmpty(user.getFirstName()))
            cv.put("user_first_name", user.getFirstName());
        if (!TextUtils.isEmpty(user.getLastName()))
            cv.put("user_last_name", user.getLastName());
        if (!TextUtils.isEmpty(user.getEmail()))
            cv.put("user_email", user.getEmail());
        if (!TextUtils.isEmpty(user.getPhoneNumber()))
            cv.put("user_phone_num", user.getPhoneNumber());
        if (!TextUtils.isEmpty(user.getAddress()))
            cv.put("user_address", user.getAddress());
        if (!TextUtils.isEmpty(user.getPinyin()))
            cv.put("user_pinyin", user.getPinyin());
        if (user.getSex() != 0)
            cv.put("user_sex", user.getSex());
        if (user.getStatus() != 0)
            cv.put("user_status", user.getStatus());
        if (!TextUtils.isEmpty(user.getJsonInfo()))
            cv.put("user_json_info", user.getJsonInfo());
        if (user.getCreateTime() != 0)
            cv.put("user_create_time", user.getCreateTime());
        if (user.getUpdateTime() != 0)
            cv.put("user_update_time", user.getUpdateTime());

        if (user.getDeleteTime() != 0)
            cv.put("user_delelte_time", user.getDeleteTime());
        // user_sort_key is always written, even when 0, so an update always replaces the stored
        // sort key.
        cv.put("user_sort_key", user.getSortKey());

        if (user.getPage() != 0)
            cv.put("user_page", user.getPage());

        // The favorite code uses -1 as its unset marker, so unlike the other numeric fields a
        // value of 0 is stored.
        if (user.getFavoriteCode() != -1)
            cv.put("user_is_favorite", user.getFavoriteCode());

        return cv;
    }

    private static Uri getUserUri() {
        return UriHelper.getUserUri();
    }
}
