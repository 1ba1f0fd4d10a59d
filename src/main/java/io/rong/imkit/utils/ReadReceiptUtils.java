/*
 * Handles read state. It takes the last-message time from a read receipt event, tells whether a
 * conversation is with the current user, and sends a read receipt or syncs read status only when
 * boolean resources in the kit's configuration enable it. Both senders read their flag, fall back
 * to false if the resource is absent, and return whether the client call was made.
 */
package io.rong.imkit.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.session.SessionHolder;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ReadReceiptMessage;

public final class ReadReceiptUtils {

    /**
     * 阅读回执内容包含最后消息的发送时间
     */
    public static long getReadReceiptMsgSentTIme(Event.ReadReceiptEvent event) {
        // Defaults to the event message's own sent time; only ReadReceiptMessage content overrides
        // it with its last-message send time.
        long sentTime = event.getMessage().getSentTime();
        MessageContent content = event.getMessage().getContent();
        if (content instanceof ReadReceiptMessage) {
            sentTime = ((ReadReceiptMessage) content).getLastMessageSendTime();
        }
        return sentTime;
    }

    /**
     * 根据目标id，是否是会话本人
     */
    public static boolean isSendMsg2SelfType(String targetId, String senderUserId) {
        // True only when target, sender and the session user id are all equal, meaning a
        // conversation with oneself.
        return TextUtils.equals(targetId,senderUserId) &&
                TextUtils.equals(targetId, SessionHolder.getUserId());
    }

    /**
     * 发送阅读回执
     */
    public static boolean sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long readTime) {
        boolean result = false;
        boolean isSend = false;
        // A missing resource is logged and leaves isSend false, so no receipt goes out.
        try {
            isSend = RongContext.getInstance().getResources().getBoolean(R.bool.rc_read_receipt);
        } catch (Resources.NotFoundException e) {
            RLog.e("MessageListFragment", "rc_read_receipt not configure in rc_config.xml");
            e.printStackTrace();
        }
        // The conversation type must also be enabled for read receipts. A true result means the
        // send was requested; the client call returns nothing about delivery.
        if (isSend && RongContext.getInstance().isReadReceiptConversationType(type)) {
            RongIMClient.getInstance().sendReadReceiptMessage(type, targetId, readTime);
            result = true;
        }
        return result;
    }

    /**
     * 同步会话阅读状态到多个端
     */
    public static boolean syncReadCount(Conversation.ConversationType type, String targetId, long timestamp) {
        boolean result = false;
        boolean sync = false;
        try {
            sync = RongContext.getInstance().getResources().getBoolean(R.bool.rc_enable_sync_read_status);
        } catch (Resources.NotFoundException e) {
            RLog.e("MessageListFragment", "rc_read_receipt not configure in rc_config.xml");
            e.printStackTrace();
        }
        // The null callback discards the sync outcome, so true only means the request was issued.
        if (sync) {
            RongIMClient.getInstance().syncConversationReadStatus(type, targetId, timestamp, null);
            result = true;
        }
        return result;
    }

}
