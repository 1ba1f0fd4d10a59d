/*
 * Stores favorite contacts, each identified by a long favorite id, through the URI from UriHelper
 * and the shared executor. Unlike the department DAOs, saveAll calls save for each item in turn,
 * so every item costs a lookup plus an insert or update, and items with id 0 are skipped. Reads
 * map rows with toFavorite, which requires favorite_id and treats the other columns as optional.
 * Writes go through toContentValues, which leaves out zero or empty fields except the sort key.
 */
package cn.norvavio.work.addressbook.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.addressbook.database.executor.DbExecutor;
import cn.norvavio.work.addressbook.database.executor.DbExecutorHolder;
import cn.norvavio.work.addressbook.database.uri.UriHelper;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerFavorite;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人操作类
 */
public class FavoriteDao {
    /**
     * 插入或更新
     */
    public void save(ServerFavorite favorite) {
        // Id 0 is treated as "no favorite" here and in queryById, insert and update.
        if (favorite == null || favorite.getFavoriteId() == 0) {
            return;
        }
        // A failed or empty lookup returns null, so either case leads to insert.
        if (queryById(favorite.getFavoriteId()) == null) {
            insert(favorite);
        } else {
            update(favorite);
        }
    }

    /**
     * 根据id删除
     */
    public void deleteById(String id) {
        Uri uri = getUri();
        String selection = "favorite_id=?";
        // Here the id is a String while queryById takes a long; a null id is bound as the text
        // "null".
        String[] selectionArgs = {String.valueOf(id)};
        getAccess().delete(uri, selection, selectionArgs);
    }

    /**
     * 批量保存
     */
    public void saveAll(List<ServerFavorite> favorites) {
        for (ServerFavorite favorite : favorites) {
            save(favorite);
        }
    }

    /**
     * 根据id查询
     */
    public ServerFavorite queryById(long id) {
        ServerFavorite favorite = null;
        // Id 0 returns null without querying.
        if (id == 0) {
            return null;
        }
        Uri uri = getUri();
        String selection = "favorite_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        Cursor cursor = getAccess().query(uri, null, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // If several rows match, the last one read is returned.
                    favorite = toFavorite(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return favorite;
    }

    /**
     * 插入
     */
    public void insert(ServerFavorite favorite) {
        if (favorite == null || favorite.getFavoriteId() == 0) {
            return;
        }
        Uri uri = getUri();
        ContentValues values = toContentValues(favorite);
        getAccess().insert(uri, values);
    }

    /**
     * 更新
     */
    public void update(ServerFavorite favorite) {
        if (favorite == null || favorite.getFavoriteId() == 0) {
            return;
        }
        Uri uri = getUri();
        ContentValues values = toContentValues(favorite);
        String selection = "favorite_id=?";
        String[] selectionArgs = {String.valueOf(favorite.getFavoriteId())};
        getAccess().update(uri, values, selection, selectionArgs);
    }

    private DbExecutor getAccess() {
        return DbExecutorHolder.getInstance().getExecutor();
    }

    /**
     * 根据条件查询常用联系人列表
     */
    public List<ServerFavorite> queryFavorites(String selection, String[] selectionArgs) {
        // A null projection asks for all columns, so every optional field in toFavorite gets read.
        return queryFavoriteList(null, selection, selectionArgs);
    }

    /**
     * 根据查询条件查询常用联系人列表
     *
     * @param projection    显示列
     * @param selection     筛选条件
     * @param selectionArgs 筛选条件值
     * @return 常用联系人列表
     */
    public List<ServerFavorite> queryFavoriteList(String[] projection, String selection, String[] selectionArgs) {
        Uri uri = getUri();
        List<ServerFavorite> list = new ArrayList<>();
        // No sort order is passed, so rows come back in whatever order the provider returns them.
        Cursor cursor = getAccess().query(uri, projection, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(toFavorite(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    private Uri getUri() {
        return UriHelper.getFavoriteUri();
    }

    private static ServerFavorite toFavorite(Cursor cursor) {
        ServerFavorite favorite = null;
        if (cursor != null) {
            favorite = new ServerFavorite();
            // favorite_id is read without a presence check, so a projection lacking it fails here
            // and the catch in the caller ends the read.
            favorite.setFavoriteId(cursor.getLong(cursor.getColumnIndex("favorite_id")));

            if (cursor.getColumnIndex("favorite_entity_type") != -1) {
                favorite.setEntityType(cursor.getInt(cursor.getColumnIndex("favorite_entity_type")));
            }

            if (cursor.getColumnIndex("favorite_json_info") != -1) {
                favorite.setJsonInfo(cursor.getString(cursor.getColumnIndex("favorite_json_info")));
            }

            if (cursor.getColumnIndex("favorite_sort_key") != -1) {
                favorite.setSortKey(cursor.getInt(cursor.getColumnIndex("favorite_sort_key")));
            }

            if (cursor.getColumnIndex("favorite_name") != -1) {
                favorite.setName(cursor.getString(cursor.getColumnIndex("favorite_name")));
            }

            if (cursor.getColumnIndex("favorite_avatar") != -1) {
                favorite.setAvatar(cursor.getString(cursor.getColumnIndex("favorite_avatar")));
            }
        }

        return favorite;
    }

    private ContentValues toContentValues(ServerFavorite favorite) {
        ContentValues values = new ContentValues();

        //FAVORITE_ID
        if (favorite.getFavoriteId() != 0) {
            values.put("favorite_id", favorite.getFavoriteId());
        }

        //FAVORITE_ENTITY_TYPE
        if (favorite.getEntityType() != 0) {
            values.put("favorite_entity_type", favorite.getEntityType());
        }

        //FAVORITE_JSON_INFO
        if (!TextUtils.isEmpty(favorite.getJsonInfo())) {
            values.put("favorite_json_info", favorite.getJsonInfo());
        }

        //FAVORITE_SORT_KEY
        values.put("favorite_sort_key", favorite.getSortKey());

        //FAVORITE_AVATAR
        if (!TextUtils.isEmpty(favorite.getAvatar())) {
            values.put("favorite_avatar", favorite.getAvatar());
        }

        //FAVORITE_NAME
        if (!TextUtils.isEmpty(favorite.getName())) {
            values.put("favorite_name", favorite.getName());
        }

        return values;
    }
}
