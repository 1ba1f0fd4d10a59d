package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Part of the RongCloud IM SDK stand-in: the signed-in user's messages and conversations in
 * SQLite (history, unread state, top, drafts, notification state, titles).
 */
final class MessageStore extends SQLiteOpenHelper {

    /** Turns a stored object name and body back into a content (null when the type is unknown). */
    interface Decoder {
        MessageContent decode(String objectName, byte[] data);
    }

    private final Decoder decoder;

    MessageStore(Context context, String userId, Decoder decoder) {
        super(context, "rong_" + userId + ".db", null, 1);
        this.decoder = decoder;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, type INTEGER, target TEXT,"
                + " sender TEXT, direction INTEGER, received_status INTEGER, sent_status INTEGER, received_time INTEGER,"
                + " sent_time INTEGER, object_name TEXT, content BLOB, extra TEXT, counted INTEGER, search TEXT)");
        db.execSQL("CREATE TABLE conversations (type INTEGER, target TEXT, title TEXT, portrait TEXT, top INTEGER DEFAULT 0,"
                + " draft TEXT, notification INTEGER DEFAULT 1, mentioned INTEGER DEFAULT 0, PRIMARY KEY (type, target))");
        db.execSQL("CREATE TABLE meta (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    String meta(String key) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM meta WHERE key=?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    void setMeta(String key, String value) {
        ContentValues v = new ContentValues();
        v.put("key", key);
        v.put("value", value);
        getWritableDatabase().insertWithOnConflict("meta", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores a message, gives it its id, and makes sure its conversation exists. */
    synchronized int insert(Message m, String searchText) {
        ContentValues v = new ContentValues();
        v.put("uid", m.getUId());
        v.put("type", m.getConversationType().getValue());
        v.put("target", m.getTargetId());
        v.put("sender", m.getSenderUserId());
        v.put("direction", m.getMessageDirection().getValue());
        v.put("received_status", m.getReceivedStatus().getFlag());
        v.put("sent_status", m.getSentStatus().getValue());
        v.put("received_time", m.getReceivedTime());
        v.put("sent_time", m.getSentTime());
        v.put("object_name", m.getObjectName());
        v.put("content", m.getContent() == null ? null : m.getContent().encode());
        v.put("extra", m.getExtra());
        v.put("counted", m.getContent() != null && (m.getContent().flag() & MsgTag.ISCOUNTED) == MsgTag.ISCOUNTED ? 1 : 0);
        v.put("search", searchText);
        SQLiteDatabase db = getWritableDatabase();
        int id = (int) db.insert("messages", null, v);
        ensureConversation(m.getConversationType(), m.getTargetId());
        m.setMessageId(id);
        return id;
    }

    void ensureConversation(Conversation.ConversationType type, String target) {
        ContentValues v = new ContentValues();
        v.put("type", type.getValue());
        v.put("target", target);
        getWritableDatabase().insertWithOnConflict("conversations", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    boolean update(int id, ContentValues v) {
        return getWritableDatabase().update("messages", v, "id=?", new String[]{String.valueOf(id)}) > 0;
    }

    boolean updateContent(int id, MessageContent content) {
        ContentValues v = new ContentValues();
        v.put("object_name", content.value());
        v.put("content", content.encode());
        v.put("counted", 0);
        v.put("search", (String) null);
        return update(id, v);
    }

    boolean updateConversation(Conversation.ConversationType type, String target, ContentValues v) {
        ensureConversation(type, target);
        return getWritableDatabase().update("conversations", v, "type=? AND target=?",
                new String[]{String.valueOf(type.getValue()), target}) > 0;
    }

    Message message(int id) {
        List<Message> list = messages("id=?", new String[]{String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    Message messageByUid(String uid) {
        List<Message> list = messages("uid=?", new String[]{uid}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    List<Message> messages(String where, String[] args, String order, String limit) {
        List<Message> out = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("messages", null, where, args, null, null, order, limit)) {
            while (c.moveToNext()) {
                out.add(read(c));
            }
        }
        return out;
    }

    private Message read(Cursor c) {
        Message m = new Message();
        m.setMessageId(c.getInt(c.getColumnIndexOrThrow("id")));
        m.setUId(c.getString(c.getColumnIndexOrThrow("uid")));
        m.setConversationType(Conversation.ConversationType.setValue(c.getInt(c.getColumnIndexOrThrow("type"))));
        m.setTargetId(c.getString(c.getColumnIndexOrThrow("target")));
        m.setSenderUserId(c.getString(c.getColumnIndexOrThrow("sender")));
        m.setMessageDirection(Message.MessageDirection.setValue(c.getInt(c.getColumnIndexOrThrow("direction"))));
        m.setReceivedStatus(new Message.ReceivedStatus(c.getInt(c.getColumnIndexOrThrow("received_status"))));
        m.setSentStatus(Message.SentStatus.setValue(c.getInt(c.getColumnIndexOrThrow("sent_status"))));
        m.setReceivedTime(c.getLong(c.getColumnIndexOrThrow("received_time")));
        m.setSentTime(c.getLong(c.getColumnIndexOrThrow("sent_time")));
        m.setObjectName(c.getString(c.getColumnIndexOrThrow("object_name")));
        byte[] data = c.getBlob(c.getColumnIndexOrThrow("content"));
        MessageContent content = data == null ? null : decoder.decode(m.getObjectName(), data);
        if (content != null) {
            m.setContent(content);
        }
        m.setExtra(c.getString(c.getColumnIndexOrThrow("extra")));
        return m;
    }

    /** The conversations of these types (all when null), top ones first, then the latest first. */
    List<Conversation> conversations(Conversation.ConversationType[] types) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (types != null && types.length > 0) {
            where.append("type IN (");
            for (int i = 0; i < types.length; i++) {
                where.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(types[i].getValue()));
            }
            where.append(")");
        }
        List<Conversation> out = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("conversations", null, where.length() == 0 ? null : where.toString(),
                args.toArray(new String[0]), null, null, null)) {
            while (c.moveToNext()) {
                out.add(fill(c));
            }
        }
        java.util.Collections.sort(out, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1)
                : Long.compare(b.getSentTime(), a.getSentTime()));
        return out;
    }

    Conversation conversation(Conversation.ConversationType type, String target) {
        try (Cursor c = getReadableDatabase().query("conversations", null, "type=? AND target=?",
                new String[]{String.valueOf(type.getValue()), target}, null, null, null)) {
            return c.moveToFirst() ? fill(c) : null;
        }
    }

    private Conversation fill(Cursor c) {
        Conversation.ConversationType type = Conversation.ConversationType.setValue(c.getInt(c.getColumnIndexOrThrow("type")));
        String target = c.getString(c.getColumnIndexOrThrow("target"));
        Conversation conv = Conversation.obtain(type, target, c.getString(c.getColumnIndexOrThrow("title")));
        conv.setPortraitUrl(c.getString(c.getColumnIndexOrThrow("portrait")));
        conv.setTop(c.getInt(c.getColumnIndexOrThrow("top")) == 1);
        conv.setDraft(c.getString(c.getColumnIndexOrThrow("draft")));
        conv.setNotificationStatus(Conversation.ConversationNotificationStatus.setValue(c.getInt(c.getColumnIndexOrThrow("notification"))));
        conv.setMentionedCount(c.getInt(c.getColumnIndexOrThrow("mentioned")));
        String[] key = {String.valueOf(type.getValue()), target};
        List<Message> latest = messages("type=? AND target=?", key, "id DESC", "1");
        if (!latest.isEmpty()) {
            Message m = latest.get(0);
            conv.setLatestMessageId(m.getMessageId());
            conv.setLatestMessage(m.getContent());
            conv.setObjectName(m.getObjectName());
            conv.setSenderUserId(m.getSenderUserId());
            conv.setSentTime(m.getSentTime());
            conv.setReceivedTime(m.getReceivedTime());
            conv.setSentStatus(m.getSentStatus());
            conv.setReceivedStatus(m.getReceivedStatus());
        }
        try (Cursor u = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE type=? AND target=? AND direction=2"
                + " AND counted=1 AND (received_status & 1)=0", key)) {
            conv.setUnreadMessageCount(u.moveToFirst() ? u.getInt(0) : 0);
        }
        return conv;
    }

    int unreadCount(Conversation.ConversationType[] types) {
        int total = 0;
        for (Conversation c : conversations(types)) {
            total += c.getUnreadMessageCount();
        }
        return total;
    }

    /** Marks the conversation's received messages read and clears its mentions. */
    boolean clearUnread(Conversation.ConversationType type, String target) {
        String[] key = {String.valueOf(type.getValue()), target};
        getWritableDatabase().execSQL("UPDATE messages SET received_status = received_status | 1 WHERE type=? AND target=? AND direction=2", key);
        getWritableDatabase().execSQL("UPDATE conversations SET mentioned=0 WHERE type=? AND target=?", key);
        return true;
    }

    void deleteMessages(Conversation.ConversationType type, String target) {
        getWritableDatabase().delete("messages", "type=? AND target=?", new String[]{String.valueOf(type.getValue()), target});
    }

    boolean deleteMessages(int[] ids) {
        for (int id : ids) {
            getWritableDatabase().delete("messages", "id=?", new String[]{String.valueOf(id)});
        }
        return true;
    }

    boolean removeConversation(Conversation.ConversationType type, String target) {
        return getWritableDatabase().delete("conversations", "type=? AND target=?",
                new String[]{String.valueOf(type.getValue()), target}) > 0;
    }

    static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
