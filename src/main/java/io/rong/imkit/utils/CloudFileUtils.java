/*
 * Sets one of three full-space send states on a message when its failure text matches, and lets
 * callers test whether a message's state is one of those same three; checkSpaceMsg writes the
 * state that isFullSpace later reads.
 */
package io.rong.imkit.utils;

import android.text.TextUtils;

import io.rong.imlib.model.Message;

public final class CloudFileUtils {


    public static final String FULL_SPACE_SUFFIX = "\u7a7a\u95f4\u4e0d\u8db3";
    public static final String FULL_SPACE_SELF = "\u4e2a\u4eba\u7a7a\u95f4\u4e0d\u8db3";
    public static final String FULL_SPACE_GROUP = "\u56e2\u961f\u7a7a\u95f4\u4e0d\u8db3";
    public static final String FULL_SPACE_COMPANY = "\u4f01\u4e1a\u7a7a\u95f4\u4e0d\u8db3";

    /**
     * True only for the three full-space states; a null status fails every equals check and gives
     * false.
     */
    public static boolean isFullSpace(Message.SentStatus sentStatus) {
        return Message.SentStatus.FULL_SPACE_SELF.equals(sentStatus) ||
                Message.SentStatus.FULL_SPACE_GROUP.equals(sentStatus) ||
                Message.SentStatus.FULL_SPACE_COMPANY.equals(sentStatus);
    }

    /**
     * 校验是否为空间满因而失败的消息
     */
    public static void checkSpaceMsg(String message, Message msg) {
        if (TextUtils.isEmpty(message)) return;
        // Text without the shared suffix leaves msg untouched. Otherwise the self, group and
        // company markers are tried in that order and the first match wins, so text holding none
        // of them also changes nothing.
        if (!message.contains(FULL_SPACE_SUFFIX)) return;
        if (message.contains(FULL_SPACE_SELF)) {
            msg.setSentStatus(Message.SentStatus.FULL_SPACE_SELF);
        } else if (message.contains(FULL_SPACE_GROUP)) {
            msg.setSentStatus(Message.SentStatus.FULL_SPACE_GROUP);
        } else if (message.contains(FULL_SPACE_COMPANY)) {
            msg.setSentStatus(Message.SentStatus.FULL_SPACE_COMPANY);
        }


    }

}
