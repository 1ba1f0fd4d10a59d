/*
 * Decides whether a message can be recalled. One check uses a resource flag plus a sender check,
 * the other compares the message's age against a configured window in seconds. Both resource
 * values are read once and cached in static fields for later calls.
 */
package io.rong.imkit.utils;

import android.content.res.Resources;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;

public final class RecallMessageUtil {

    /**
     * Null means not yet loaded; the first isSupportRecall call fills it from the resources passed
     * in.
     */
    private static Boolean ENABLE_MESSAGE_RECALL;
    /**
     * -1 means not yet loaded; once a non-negative value is read, it stays cached.
     */
    private static long MESSAGE_RECALL_INTERVAL = -1;

    /**
     * true：已开启撤回且发送者为消息本人
     */
    public static boolean isSupportRecall(Resources resources, UIMessage message) {
        if (ENABLE_MESSAGE_RECALL == null) {
            ENABLE_MESSAGE_RECALL = resources.getBoolean(R.bool.rc_enable_message_recall);
        }
        return ENABLE_MESSAGE_RECALL && RongIM.getInstance().getCurrentUserId().equals(message.getSenderUserId());
    }

    /**
     * true：消息在可撤回时间内
     */
    public static boolean isValidRecall(Resources resources, UIMessage message) {
        if (MESSAGE_RECALL_INTERVAL < 0) {
            MESSAGE_RECALL_INTERVAL = resources.getInteger(R.integer.rc_message_recall_interval);
        }
        // Seconds times 1000 gives milliseconds. For example, an interval of 120 allows up to
        // 120000 ms between server time and sent time, in either direction because of abs.
        return Math.abs(ServerUtils.getServerTime() - message.getSentTime()) <= MESSAGE_RECALL_INTERVAL * 1000;
    }

}
