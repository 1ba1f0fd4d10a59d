/*
 * Reads and writes per-user conversation preferences. The enter-to-send, audio call mode and
 * one-time shown flags, and the list of marked conversation ids, are stored directly in
 * PersistentStore. The do-not-disturb flag goes instead through ConversationSettings as setting
 * type 1, so it reaches the server and follows that class's login check.
 */
package cn.norvavio.work.impub.utils;

import cn.norvavio.work.impub.common.persistent.ConversationSettings;
import cn.norvavio.work.impub.common.persistent.PersistentKey;
import cn.norvavio.work.impub.common.persistent.PersistentStore;

import java.util.ArrayList;
import java.util.List;

public class ConversationPrefs {

    public static void setEnterSendMsg(boolean enable) {
        PersistentStore.getInstance().putBoolean(PersistentKey.ENTER_SEND_MSG, enable);
    }

    public static boolean isEnterSendMsg() {
        // Defaults to false until a value is first written.
        return PersistentStore.getInstance().getBoolean(PersistentKey.ENTER_SEND_MSG, false);
    }


    public static void markNotInterrupt(String conversationId) {

        // Value 1 sets do-not-disturb; when logged out, nothing is saved.
        ConversationSettings.saveConversationSetting(conversationId, 1, 1);
    }

    public static void clearNotInterrupt(String conversationId) {
        // The same setting (type 1) with value 0.
        ConversationSettings.saveConversationSetting(conversationId, 1, 0);
    }


    public static void markConversation(String conversationId) {

        // A missing list starts empty, and ids already present are not added again, so each id is
        // stored once.
        ArrayList<String> list =
                PersistentStore.getInstance()
                        .getStringList(PersistentKey.MARKED_CONVERSATION, null);

        if (list == null) {
            list = new ArrayList<>();
        }

        if (!list.contains(conversationId)) {
            list.add(conversationId);
            PersistentStore.getInstance().putStringList(PersistentKey.MARKED_CONVERSATION, list);
        }
    }

    public static void unmarkConversation(String conversationId) {

        ArrayList<String> list =
                PersistentStore.getInstance()
                        .getStringList(PersistentKey.MARKED_CONVERSATION, null);

        // Nothing is written when the list is missing or lacks the id.
        if (list != null && list.contains(conversationId)) {
            list.remove(conversationId);
            PersistentStore.getInstance().putStringList(PersistentKey.MARKED_CONVERSATION, list);
        }
    }


    public static boolean isConversationMarked(String conversationId) {

        ArrayList<String> list =
                PersistentStore.getInstance()
                        .getStringList(PersistentKey.MARKED_CONVERSATION, null);

        return list != null && list.contains(conversationId);
    }

    /**
     * Returns null when no list was ever stored, so callers must check for it.
     */
    public static List<String> getMarkedConversations() {

        return PersistentStore.getInstance()
                        .getStringList(PersistentKey.MARKED_CONVERSATION, null);


    }

    public static void setAudioCallMode(boolean isRoomMode) {

        PersistentStore.getInstance()
                .putBoolean(PersistentKey.AUDIO_CALL_MODE, isRoomMode);
    }

    public static boolean isAudioCallMode() {
        // Defaults to false until setAudioCallMode is called.
        return PersistentStore.getInstance()
                        .getBoolean(PersistentKey.AUDIO_CALL_MODE, false);
    }

    /**
     * A one-way flag; nothing here clears it.
     */
    public static void setEasterEggShowed() {
        PersistentStore.getInstance()
                .putBoolean(PersistentKey.EASTER_EGG_SHOWED, true);
    }

    public static boolean isEasterEggShowed() {
        return PersistentStore.getInstance()
                .getBoolean(PersistentKey.EASTER_EGG_SHOWED, false);
    }

}
