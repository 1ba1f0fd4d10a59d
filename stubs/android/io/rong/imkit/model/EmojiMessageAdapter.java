package io.rong.imkit.model;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Stand-in for this SDK's history loader of list rows: stored messages before one, newest first, as rows. */
public class EmojiMessageAdapter {
    private static final EmojiMessageAdapter INSTANCE = new EmojiMessageAdapter();

    public static EmojiMessageAdapter getInstance() {
        return INSTANCE;
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   RongIMClient.ResultCallback<List<UIMessage>> callback) {
        List<UIMessage> rows = new ArrayList<>();
        for (Message m : RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count)) {
            rows.add(UIMessage.obtain(m));
        }
        callback.onSuccess(rows);
    }
}
