/*
 * Routes content URIs of the cn.norvavio.work.echat authority to SQL on chat rooms, group members,
 * the group-member map with its ordering view, and starred messages. URI_MATCHER turns each URI
 * into a code, and each entry point switches on that code to a private helper or a direct table
 * call. Inserts and deletes run inside the base class transaction, while queries run outside it.
 * getDatabaseHelper() rebuilds the helper when the session user changes, so each user gets a
 * separate database file.
 */
package cn.norvavio.work.impub.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.contacts.util.ContactUriBuilder;
import cn.norvavio.work.base.datastorage.SessionStorage;

public class EChatProvider extends AbstractEChatProvider {
    /**
     * Unmatched URIs give -1, which no switch handles, so delete returns -1, insert hands -1 to
     * buildIdUri and queries return null.
     */
    private static final UriMatcher URI_MATCHER;

    //群组
    private static final int CHATROOMS = 0x65;
    //单个群组
    private static final int CHATROOMS_ITEM = 0x66;
    //所有组成员
    private static final int MEMBERS = 0xc9;
    //群组与成员的对应关系表，用于群成员排序
    private static final int GROUPSHIP = 0x12d;
    //群组的所有成员
    private static final int GROUP_MEMBERS = 0x12e;
    //某个群组的成员
    private static final int GROUP_MEMBER_ID = 0x12f;
    //收藏消息表
    private static final int STARMESSAGE = 0x191;
    //单个收藏消息
    private static final int STARMESSAGE_ITEM = 0x192;

    /**
     * Null until a session has been seen, then replaced whenever the session user id changes.
     */
    private ChatDbHelper dbHelper = null;

    /**
     * The JVM initializes INSTANCE on the first access to InstanceHolder, which is the first
     * getInstance() call, and class initialization is thread-safe.
     */
    private static class InstanceHolder {
        private static final EChatProvider INSTANCE = new EChatProvider();
    }

    private EChatProvider() {
        super(BaseApplication.getInstance());
    }

    static {
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI("cn.norvavio.work.echat", "chatrooms", CHATROOMS);
        // '*' matches one path segment of any text, so chatrooms/item/abc matches but
        // chatrooms/item/a/b does not.
        URI_MATCHER.addURI("cn.norvavio.work.echat", "chatrooms/item/*", CHATROOMS_ITEM);
        URI_MATCHER.addURI("cn.norvavio.work.echat", "group_members", MEMBERS);
        URI_MATCHER.addURI("cn.norvavio.work.echat", "gm_map", GROUPSHIP);
        URI_MATCHER.addURI("cn.norvavio.work.echat", "gm_map/member_id/*", GROUP_MEMBER_ID);
        URI_MATCHER.addURI("cn.norvavio.work.echat", "gm_map/member_info/*", GROUP_MEMBERS);
        URI_MATCHER.addURI("cn.norvavio.work.echat", "gm_map/groups/*", 304);
        URI_MATCHER.addURI("cn.norvavio.work.echat", "star_message", STARMESSAGE);
        URI_MATCHER.addURI("cn.norvavio.work.echat", "star_message/item/*", STARMESSAGE_ITEM);
    }

    public static ChatProviderContract getInstance(){
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected int deleteInternal(Uri uri, String selection,
                                 String[] selectionArgs) {
        // Codes other than these four delete nothing and leave -1, which delete() returns after
        // committing.
        int result = -1;
        switch (URI_MATCHER.match(uri)) {
            case CHATROOMS_ITEM:
                result = deleteChatroom(uri, selection, selectionArgs);
                break;
            case GROUPSHIP:
                result = deleteGroupMap(uri, selection, selectionArgs);
                break;
            case STARMESSAGE:
                // A null selection removes every starred message.
                result = getDatabaseHelper().getWritableDatabase().delete("star_message", selection, selectionArgs);
                break;
            case STARMESSAGE_ITEM:
                result = deleteStarMessage(uri, selection, selectionArgs);
                break;
        }
        return result;
    }

    @Override
    public SQLiteOpenHelper getDatabaseHelper() {
        SQLiteOpenHelper result;

        // Without a session the cached helper is returned unchanged, which is null if no session
        // has been seen yet.
        if (SessionStorage.getSession() == null) {
            result = dbHelper;
        } else {
            String currentUserId = SessionHolder.getUserId();
            // getDbName() reads the static name of the last helper built, so switching from user A
            // to B compares "A" with "B" and opens emm_echat_B.db; returning to A later builds a
            // new helper for A.
            if (dbHelper == null || !dbHelper.getDbName().equals(currentUserId)) {
                dbHelper = new ChatDbHelper(this.getContext(), currentUserId);
            }
            result = dbHelper;
        }

        return result;
    }

    @Override
    protected Uri insertInternal(Uri uri, ContentValues values) {
        long result = -1L;

        switch (URI_MATCHER.match(uri)) {
            case CHATROOMS:
            case CHATROOMS_ITEM:
                result = upsertChatroom(uri, values);
                break;
            case MEMBERS:
                result = replaceGroupMember(values);
                break;
            case GROUPSHIP:
                result = upsertGroupMember(values);
                break;
            case STARMESSAGE:
            case STARMESSAGE_ITEM:
                result = insertStarMessage(uri, values);
        }

        // The result is a row id from inserts but a changed-row count when an upsert updates, and
        // -1 on no match or failure.
        return ContactUriBuilder.buildIdUri(uri, result);
    }

    /**
     * Uses each helper's defaults, keyed on the id in the URI; MEMBERS and GROUPSHIP have no case
     * and give null.
     */
    @Override
    public Cursor queryDefault(Uri uri) {
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case CHATROOMS:
                cursor = this.queryAllChatrooms();
                break;
            case CHATROOMS_ITEM:
                cursor = this.queryChatroom(uri);
                break;
            case GROUP_MEMBER_ID:
                cursor = this.queryGroupMap(uri, null, null, null, null);
                break;
            case GROUP_MEMBERS:
                cursor = this.queryGroupMembers(uri, null, null, null, null);
                break;
            case STARMESSAGE:
                SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
                cursor = database.query("star_message", null, null, null, null, null, null);
                break;
            case STARMESSAGE_ITEM:
                cursor = queryStarMessage(uri);
                break;
        }

        return cursor;
    }

    /**
     * Table codes pass projection and selection through, but only the two gm_map paths use
     * sortOrder; the item codes ignore every filter argument and GROUPSHIP gives null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection,
                                String selection, String[] selectionArgs,
                                String sortOrder) {
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case CHATROOMS:
                SQLiteDatabase sqLiteDatabase = getDatabaseHelper().getWritableDatabase();
                cursor = sqLiteDatabase.query("chatrooms", projection, selection,
                        selectionArgs, null, null, null);
                break;
            case CHATROOMS_ITEM:
                cursor = queryChatroom(uri);
                break;
            case GROUP_MEMBER_ID:
                cursor = queryGroupMap(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case GROUP_MEMBERS:
                cursor = queryGroupMembers(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case MEMBERS:
                sqLiteDatabase = getDatabaseHelper().getWritableDatabase();
                cursor = sqLiteDatabase.query("group_members", projection, selection,
                        selectionArgs, null, null, null);
                break;
            case STARMESSAGE:
                sqLiteDatabase = getDatabaseHelper().getWritableDatabase();
                cursor = sqLiteDatabase.query("star_message", projection, selection,
                        selectionArgs, null, null, null);
                break;
            case STARMESSAGE_ITEM:
                cursor = queryStarMessage(uri);
                break;
        }

        return cursor;
    }

    /**
     * Removes the room row and then its gm_map rows; an empty URI id skips both. The default
     * clause and args are filled in separately, so a caller's clause with null args gets the URI
     * id as its only argument.
     */
    private int deleteChatroom(Uri uri, String whereClause, String[] whereArgs) {
        int result = -1;
        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        String serverId = ContactUriBuilder.parseId(uri);
        if (!TextUtils.isEmpty(serverId)) {
            if (TextUtils.isEmpty(whereClause)) {
                whereClause = "server_id=?";
            }

            if (whereArgs == null) {
                whereArgs = new String[]{serverId};
            }

            try {
                database.delete("chatrooms", whereClause, whereArgs);
                // The same argument array is bound to group_id=?, so it has to hold exactly the
                // room's server id; an exception from either delete is printed and the method
                // returns.
                database.delete("gm_map", "group_id=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private Cursor queryAllChatrooms() {
        SQLiteDatabase sqLiteDatabase = getDatabaseHelper().getReadableDatabase();
        return sqLiteDatabase.query("chatrooms", null, null, null, null, null, null);
    }

    /**
     * A SELECT on server_id chooses update or insert; update returns rows changed, at most 1
     * because server_id is UNIQUE. For the insert branch cv itself must hold server_id and
     * display_name (both NOT NULL), since a server id taken from the URI is not copied into cv;
     * failures are logged and leave -1.
     */
    private long upsertChatroom(Uri uri, ContentValues cv) {
        String serverId;
        SQLiteDatabase database;
        long result = -1L;

        database = getDatabaseHelper().getWritableDatabase();
        serverId = ContactUriBuilder.parseId(uri);
        if (TextUtils.isEmpty(serverId)) {
            serverId = cv.getAsString("server_id");
        }

        if (!TextUtils.isEmpty(serverId)) {
            Cursor cursor = null;
            try {
                cursor = database.query("chatrooms", null,
                        "server_id=?", new String[]{serverId}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    //群已经存在，更新群信息
                    result = database.update("chatrooms", cv,
                            "server_id=?", new String[]{serverId});
                } else {
                    //群不存在，添加群
                    result = database.insert("chatrooms", null, cv);
                }
            } catch (Exception e) {
                Log.w("EChatProvider", e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Matches server_id, not the integer _id, with the id parsed from the URI.
     */
    private Cursor queryChatroom(Uri uri) {
        SQLiteDatabase sqLiteDatabase = getDatabaseHelper().getReadableDatabase();
        String serverId = ContactUriBuilder.parseId(uri);

        return sqLiteDatabase.query("chatrooms", null,
                "server_id=?", new String[]{serverId}, null, null, null);
    }

    /**
     * INSERT OR REPLACE: because server_id is UNIQUE, an existing server id makes SQLite delete
     * the old row and insert a new one with a new _id, so columns missing from cv fall back to
     * defaults or NULL.
     */
    private long replaceGroupMember(ContentValues cv) {
        long result = -1L;
        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();

        try {
            result = database.replace("group_members", null, cv);
        } catch (Exception e) {
            Log.e("EChatProvider", e.getMessage(), e);
        }
        return result;
    }

    /**
     * The URI id is bound to group_id only when no selection is given, replacing any caller args;
     * with a caller selection the URI id is ignored.
     */
    private Cursor queryGroupMap(Uri uri, String[] columns, String selection,
                                 String[] selectionArgs, String sortOrder) {
        SQLiteDatabase sqLiteDatabase = getDatabaseHelper().getReadableDatabase();
        String groupId = ContactUriBuilder.parseId(uri);
        if (TextUtils.isEmpty(selection)) {
            selection = "group_id=?";
            selectionArgs = new String[]{groupId};
        }
        return sqLiteDatabase.query("gm_map", columns, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * A null selection clears the whole map.
     */
    private int deleteGroupMap(Uri uri, String selection, String[] selectionArgs) {
        int result = -1;
        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();

        try {
            result = database.delete("gm_map", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Keyed on the (group_id, member_id) pair from cv; if either is empty, or anything throws,
     * nothing changes and -1 comes back.
     */
    private long upsertGroupMember(ContentValues cv) {
        long result = -1L;
        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        String groupId = cv.getAsString("group_id");
        String memberId = cv.getAsString("member_id");
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(memberId)) {
            Cursor cursor = null;
            try {
                String selection = "group_id=? AND member_id=?";
                cursor = database.query("gm_map", null, selection, new String[]{groupId, memberId}, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    result = database.insert("gm_map", null, cv);
                } else {
                    // Other keys such as member_order are copied as strings, and INTEGER affinity
                    // stores "5" back as 5; if cv holds only the two keys, the update gets empty
                    // values and throws, leaving -1.
                    selection = "group_id = ? AND member_id = ?";
                    ContentValues contentValues = new ContentValues();
                    Iterator<String> iterator = cv.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (key instanceof String) {
                            String str = key;
                            if (!str.equals("group_id") && !str.equals("member_id")) {
                                contentValues.put(str, cv.getAsString(str));
                            }
                        }
                    }
                    result = database.update("gm_map", contentValues, selection, new String[]{groupId, memberId});
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Reads the joined view, so each row has the member's profile plus group_id and member_order;
     * same selection rule as queryGroupMap, ordered by member_order ascending when no sortOrder is
     * given.
     */
    private Cursor queryGroupMembers(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = getDatabaseHelper().getReadableDatabase();
        String groupId = ContactUriBuilder.parseId(uri);
        if (TextUtils.isEmpty(selection)) {
            selection = "group_id=?";
            selectionArgs = new String[]{groupId};
        }

        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = "member_order ASC ";
        }

        return database.query("view_get_members_from_ship", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Filters on message_id alone, so one message id starred under two target_ids returns two
     * rows.
     */
    private Cursor queryStarMessage(Uri uri) {
        SQLiteDatabase sqLiteDatabase = getDatabaseHelper().getReadableDatabase();
        String serverId = ContactUriBuilder.parseId(uri);

        return sqLiteDatabase.query("star_message", null,
                "message_id=?", new String[]{serverId}, null, null, null);
    }

    /**
     * The id check accepts the URI or cv, but only cv is inserted, so it must hold target_id and
     * message_id; inserting a pair that already exists breaks the primary key and insert() returns
     * -1.
     */
    private long insertStarMessage(Uri uri, ContentValues cv) {
        long result = -1L;
        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        String messageId = ContactUriBuilder.parseId(uri);
        if (TextUtils.isEmpty(messageId)) {
            messageId = cv.getAsString("message_id");
        }

        if (!TextUtils.isEmpty(messageId)) {
            try {
                result = database.insert("star_message", null, cv);
            } catch (Exception e) {
                Log.w("EChatProvider", e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * message_id=? and the URI id fill in only what the caller left empty, and an empty URI id
     * deletes nothing; the default clause matches that id under every target_id.
     */
    private int deleteStarMessage(Uri uri, String selection, String[] selectionArgs) {
        int result = -1;

        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        String starMessageId = ContactUriBuilder.parseId(uri);
        if (!TextUtils.isEmpty(starMessageId)) {
            if (TextUtils.isEmpty(selection)) {
                selection = "message_id=?";
            }

            if (selectionArgs == null) {
                selectionArgs = new String[]{starMessageId};
            }

            try {
                database.delete("star_message", selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
