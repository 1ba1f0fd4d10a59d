/*
 * Reads a conversation's notification setting asynchronously and reports do-not-disturb through a
 * callback, and decides from two timestamps and an unread count whether messages count as past
 * ones.
 */
package io.rong.imkit.utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class EChatSettingUtils {

    /**
     * The gap between time and tempTime in isPastMessage must be strictly greater than this value.
     */
    public static final long TEN_MIN = 30000L;

    public interface Callback {
        void isNotInterrupt(boolean isNotInterrupt);
    }

    /**
     * 是否静音
     * @param callback
     */
    public static void isNotInterrupt(Conversation.ConversationType type, String targetId, final Callback callback) {
        RongIM.getInstance().getConversationNotificationStatus(type, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus status) {
                // The callback receives true only for DO_NOT_DISTURB; any other status gives
                // false.
                callback.isNotInterrupt(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB.equals(status));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /*
        是否历史消息，两次登陆间隔时间超过30s，上次接受到消息数大于0，
     */
    public static boolean isPastMessage(long tempTime, long time, int tempUnreadCount) {
        // Both conditions must hold. For example, tempTime 0, time 30001 and tempUnreadCount 1
        // give true, while a gap of exactly 30000 or an unread count of 0 gives false.
        if (time - tempTime > TEN_MIN && tempUnreadCount > 0) {
            return true;
        }
        return false;
    }

}
