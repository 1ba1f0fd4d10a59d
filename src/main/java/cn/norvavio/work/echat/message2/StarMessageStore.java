/*
 * Keeps starred messages per conversation target, backed by the star_message table of the app's
 * content provider and by an in-memory list for each target. Each public query first loads that
 * target's rows once; after that the cache is treated as current, and changes are written to both
 * the cache and the table. Setting a star replaces the target's whole list, so after setStarred a
 * target has at most one star. Static helpers pack a target id and message id into a single key
 * and split it back.
 */
package cn.norvavio.work.echat.message2;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.norvavio.work.impub.provider.EChatProvider;

import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.HashMap;

public class StarMessageStore {
    private HashMap<String, ArrayList<StarMessage>> cache;
    private static StarMessageStore instance = new StarMessageStore();

    private StarMessageStore() {
        cache = new HashMap<>();
    }

    public static StarMessageStore getInstance() {
        return instance;
    }

    /**
     * Returns null when the key lacks the separator, for example when it is a bare message id.
     */
    public static String extractTargetId(String key) {
        String targetId = null;
        if (key.contains("\n:_:\t")) {
            targetId = key.split("\n:_:\t")[0];
        }
        return targetId;
    }


    public static String joinKey(String targetId, String messageId) {
        return targetId + "\n:_:\t" + messageId;
    }

    /**
     * Without the separator the whole key is taken as the message id. So joinKey(t, m) splits back
     * into t and m, and a bare id passes through unchanged.
     */
    public static String extractMessageId(String key) {
        String messageId = key;
        if (key.contains("\n:_:\t")) {
            messageId = key.split("\n:_:\t")[1];
        }
        return messageId;
    }

    private void loadFromDatabase(String targetId) {
        // Each target is loaded only once, so later database changes made elsewhere are not picked
        // up. An empty result is still cached, as an empty list.
        if (!cache.containsKey(targetId)) {
            ArrayList<StarMessage> list = new ArrayList<>();

            Cursor cursor = EChatProvider.getInstance()
                    .query(Uri.parse("content://cn.norvavio.work.echat/star_message"), null,
                            "target_id=?", new String[]{targetId}, null);

            try {
                int targetTypeIdx = cursor.getColumnIndex("target_type");
                int msgIdIdx = cursor.getColumnIndex("message_id");
                int conIdx = cursor.getColumnIndex("message_content");
                while (cursor.moveToNext()) {
                    int targetType = cursor.getInt(targetTypeIdx);
                    String messageId = cursor.getString(msgIdIdx);
                    String content = cursor.getString(conIdx);
                    list.add(new StarMessage(targetId, targetType, messageId, content));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            cache.put(targetId, list);
        }
    }

    public void setStarred(String targetId, String messageId, int targetType, String messageContent, boolean star) {
        loadFromDatabase(targetId);

        ArrayList<StarMessage> starMessages = cache.get(targetId);
        // The list is cleared before adding, both here and in the table below, so a new star
        // replaces any previous one for this target and unstarring removes them all.
        starMessages.clear();
        if (star)
            starMessages.add(new StarMessage(targetId, targetType, messageId, messageContent));

        // Event bus listeners receive the store itself, posted after the cache update but before
        // the database write.
        RongContext.getInstance().getEventBus().post(this);
        EChatProvider.getInstance().delete(Uri.parse("content://cn.norvavio.work.echat/star_message"),
                "target_id=?", new String[]{targetId});
        if (star) {
            ContentValues values = new ContentValues();

            values.put("message_id", messageId);
            values.put("message_content", messageContent);
            values.put("target_id", targetId);
            values.put("target_type", targetType);
            EChatProvider.getInstance().insert(Uri.parse("content://cn.norvavio.work.echat/star_message"), values);
        }
    }

    public boolean containsMessage(String targetId, String messageId) {
        loadFromDatabase(targetId);

        ArrayList<StarMessage> starMessages = cache.get(targetId);
        for (StarMessage message : starMessages) {
            if (message.messageId.equals(messageId))
                return true;
        }
        return false;
    }

    public void clearStars(String targetId) {
        loadFromDatabase(targetId);

        ArrayList<StarMessage> starMessages = cache.get(targetId);
        // Skips the database delete when the cached list is already empty.
        if (starMessages.size() > 0) {
            starMessages.clear();
            EChatProvider.getInstance().delete(Uri.parse("content://cn.norvavio.work.echat/star_message"),
                    "target_id=?", new String[]{targetId});
        }
    }

    public StarMessage getLatestStar(String targetId) {
        loadFromDatabase(targetId);

        ArrayList<StarMessage> starMessages = cache.get(targetId);

        // Returns the last entry loaded or added, or null when the target has none.
        return starMessages.size() > 0 ? starMessages.get(starMessages.size() - 1) : null;
    }

    public class StarMessage {
        public String targetId;
        public int targetType;
        public String messageId;
        public String content;

        public StarMessage(String targetId, int targetType, String messageId, String content) {
            this.targetId = targetId;
            this.targetType = targetType;
            this.messageId = messageId;
            this.content = content;
        }
    }
}
