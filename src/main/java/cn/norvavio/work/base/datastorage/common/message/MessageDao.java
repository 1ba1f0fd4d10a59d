/*
 * Reads and writes rows of the "message" table through the helper. Message2 fields map onto
 * columns: ext to app_id, body to extend, type to message_count, status to message_important,
 * deadline to message_mark_time, tag to content, and sender to package_name. A row is identified
 * by the app_id and extend pair. saveMessage looks that pair up with findMessage to choose between
 * update and insert. Public methods are synchronized on the DAO, and most catch every Throwable,
 * returning 0, null or partial results.
 */
package cn.norvavio.work.base.datastorage.common.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.norvavio.work.base.message.Message2;
import cn.norvavio.work.base.notify.NotifyBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDao {
    private MessageDbHelper dbHelper;

    public MessageDao(MessageDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Empty optional fields are omitted, so an update leaves the stored column unchanged. Extend
     * is always written, with "" for a null body, because rows are later matched on extend through
     * buildSelectionArgs.
     */
    private ContentValues toContentValues(Message2 message) {
        ContentValues contentValues = new ContentValues();

        if (!TextUtils.isEmpty(message.getTag())) {
            contentValues.put("content", message.getTag());
        }

        contentValues.put("extend", message.getBody() == null ? "" : message.getBody());
        contentValues.put("message_count", message.getType());
        contentValues.put("message_time", message.getTimestamp());

        if (!TextUtils.isEmpty(message.getTitle())) {
            contentValues.put("title", message.getTitle());
        }

        if (!TextUtils.isEmpty(message.getSender())) {
            contentValues.put("package_name", message.getSender());
        }

        // A status of -1 means "not set" and a deadline of 0 or less means "no mark time". Neither
        // overwrites the stored column.
        if (message.getStatus() != -1)
            contentValues.put("message_important", message.getStatus());

        if (message.getDeadline() > 0)
            contentValues.put("message_mark_time", message.getDeadline());

        if (!TextUtils.isEmpty(message.getExt()))
            contentValues.put("app_id", message.getExt());

        if (!TextUtils.isEmpty(message.getUrl())) {
            contentValues.put("redirect_uri", message.getUrl());
        }

        return contentValues;
    }

    /**
     * Builds a Message2 from the cursor's current row, reading each column by name so the column
     * order of the table does not matter.
     */
    private Message2 toMessage(Cursor cursor) {
        Message2 message = new Message2();
        message.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        String temp = cursor.getString(cursor.getColumnIndex("extend"));
        message.setBody(temp);

        temp = cursor.getString(cursor.getColumnIndex("content"));
        message.setTag(temp);

        long time = cursor.getLong(cursor.getColumnIndex("message_time"));
        message.setTimestamp(time);

        temp = cursor.getString(cursor.getColumnIndex("package_name"));
        message.setSender(temp);

        int messageCount = cursor.getInt(cursor.getColumnIndex("message_count"));
        message.setType(messageCount);

        temp = cursor.getString(cursor.getColumnIndex("title"));
        message.setTitle(temp);

        int _important = cursor.getInt(cursor.getColumnIndex("message_important"));
        message.setStatus(_important);

        temp = cursor.getString(cursor.getColumnIndex("app_id"));
        message.setExt(temp);

        long markTime = cursor.getLong(cursor.getColumnIndex("message_mark_time"));
        message.setDeadline(markTime);

        temp = cursor.getString(cursor.getColumnIndex("redirect_uri"));
        message.setUrl(temp);
        return message;
    }

    /**
     * Status-1 messages come first, ordered with later deadlines first, followed by all other
     * messages in their incoming order. For example, statuses [0, 1, 1] with deadlines [_, 3, 8]
     * give the deadline-8 message, then the deadline-3 message, then the status-0 message.
     */
    private List<Message2> sortMessages(List<Message2> messages) {

        List<Message2> sortApp = new ArrayList<Message2>();
        List<Message2> sortMark = new ArrayList<Message2>();

        List<Message2> normal = new ArrayList<Message2>();
        for (Message2 m : messages) {
            if (1 == m.getStatus()) {
                sortMark.add(m);
            } else {
                normal.add(m);
            }
        }
        Collections.sort(sortMark, new MessageComparators.MarkTimeComparator());
        Collections.sort(sortApp, new MessageComparators.PriorityComparator());

        sortApp.addAll(sortMark);
        sortApp.addAll(normal);

        return sortApp;
    }

    private String[] buildSelectionArgs(String appid, String extend) {

        // Maps a null extend to "", matching how toContentValues stores a null body. A lookup with
        // a null body therefore finds rows saved with one.
        return new String[]{appid, (extend == null ? "" : extend)};
    }

    private String buildSelection() {
        return "app_id = ? and extend = ? ";
    }

    /**
     * 获取消息的条数
     */
    public synchronized int getMessageCount(NotifyBean notify) {
        // Returns message_count from the first row matching the notify's appid and extend, or 0
        // when there is no match.
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // With an empty appid, cursor stays null. The exception from moveToFirst is caught, so
            // the result is 0.
            if (!TextUtils.isEmpty(notify.getAppid())) {

                cursor = db.query("message", null, buildSelection()
                        , buildSelectionArgs(notify.getAppid(), notify.getExtend()), null, null, null);
            }

            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("message_count"));
            }
        } catch (Throwable t) {
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    /**
     * Returns the first row matching the appid and extend pair, or null when there is none or the
     * query fails.
     */
    public synchronized Message2 findMessage(String appid, String extend) {
        Message2 message;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query("message", null, buildSelection(), buildSelectionArgs(appid, extend), null, null, null);
            if (cursor.moveToFirst()) {
                message = toMessage(cursor);
                return message;
            }
        } catch (Throwable t) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }


    public synchronized List<Message2> getAllMessages() {
        // Among non-status-1 messages the newest message_time comes first, because sortMessages
        // keeps their query order.
        return this.queryMessages(null, null, "message_time desc", null);
    }

    /**
     * The arguments go straight to SQLiteDatabase.query, so null where, order or limit means all
     * rows in unspecified order. The result is always passed through sortMessages.
     */
    public synchronized List<Message2> queryMessages(String where, String[] args, String order, String limit) {
        List<Message2> messages = new ArrayList<Message2>();

        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query("message", null, where, args, null, null, order, limit);
            while (cursor.moveToNext()) {
                messages.add(toMessage(cursor));
            }
        } catch (Throwable t) {
            // keep the messages read before the failure
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sortMessages(messages);
    }

    public synchronized <T> void saveMessage(T t) {
        saveMessage(t, false);
    }

    /**
     * Does nothing unless ext is non-empty. The argument must be a Message2; a failed cast is
     * swallowed along with any database error.
     */
    public synchronized <T> void saveMessage(T t, boolean save) {
        try {
            Message2 message = (Message2) t;
            if (!TextUtils.isEmpty(message.getExt())) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Message2 findMsg = findMessage(message.getExt(), message.getBody());
                if (findMsg != null) {
                    // When the stored count is not lower than the new one, the stored timestamp is
                    // kept, so a count that did not grow leaves the time unchanged. For example,
                    // stored 3 and new 2 keeps the old time, while new 4 writes the new time.
                    if (findMsg.getType() >= message.getType()) {
                        message.setTimestamp(findMsg.getTimestamp());
                    }
                    db.update("message", toContentValues(message), buildSelection(), buildSelectionArgs(message.getExt(), message.getBody()));
                } else {
                    // 如果不存在，则保存数据
                    if (save || message.getType() > 0) {
                        db.insert("message", null, toContentValues(message));
                    }
                }
            }
        } catch (Throwable t1) {
        }
    }

    /**
     * Sets message_count to 0 on every row whose package_name equals appId. This matches on
     * package_name, not app_id. The update only runs if the query finds at least one such row.
     */
    public synchronized void clearMessageCount(String appId) {
        Cursor cursor = null;

        try {
            ContentValues val = new ContentValues();
            val.put("message_count", 0);
            val.put("package_name", appId);

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query("message", null, "package_name = ? ",
                    new String[]{appId}, null, null, null);

            if (cursor.moveToFirst()) {
                db.update("message", val, "package_name = ? ", new String[]{appId});
            }
        } catch (Throwable t) {
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each element is cast to String and used to delete by app_id, all inside one transaction. If
     * any delete throws, setTransactionSuccessful is skipped and endTransaction rolls back every
     * delete.
     */
    public synchronized <T> void deleteMessages(List<T> appIds) {
        if (appIds == null || appIds.isEmpty()) {
            return ;
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (T t : appIds) {
                database.delete("message", "app_id=?", new String[]{(String) t});
            }
            database.setTransactionSuccessful();
        } catch (Throwable t) {
            return;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the sum of message_count over all rows. On an empty table SUM yields NULL, which
     * getLong reads as 0. Errors also give 0.
     */
    public synchronized int getTotalMessageCount() {
        int count = 0;
        String sumMessageCount = "select sum(message_count) from message";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sumMessageCount, null);
            if (cursor.moveToFirst()) {
                count = (int) cursor.getLong(0);
            }
        } catch (Throwable t) {
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
