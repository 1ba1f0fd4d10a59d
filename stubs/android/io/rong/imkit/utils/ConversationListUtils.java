package io.rong.imkit.utils;

import android.widget.Adapter;

import io.rong.imkit.model.UIConversation;

/** Stand-in for the RongCloud IM kit's list order: top conversations first, then the latest first. */
public final class ConversationListUtils {
    private ConversationListUtils() {
    }

    /** Where a conversation goes in a list of UIConversation rows. */
    public static int findPositionForNewConversation(UIConversation conversation, Adapter adapter) {
        int i = 0;
        for (; i < adapter.getCount(); i++) {
            UIConversation item = (UIConversation) adapter.getItem(i);
            if (conversation.isTop() == item.isTop() ? conversation.getUIConversationTime() >= item.getUIConversationTime()
                    : conversation.isTop()) {
                break;
            }
        }
        return i;
    }

    /** Where a row of the list goes once set to top. */
    public static int findPositionForSetTop(UIConversation conversation, Adapter adapter) {
        int index = 0;
        while (index < adapter.getCount() && adapter.getItem(index) != conversation) {
            index++;
        }
        return findPosition(index, adapter);
    }

    /** Where the row at index goes once no longer top. */
    public static int findPositionForCancleTop(int index, Adapter adapter) {
        return findPosition(index, adapter);
    }

    private static int findPosition(int index, Adapter adapter) {
        if (index >= adapter.getCount()) {
            return 0;
        }
        UIConversation moved = (UIConversation) adapter.getItem(index);
        int pos = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == index) {
                continue;
            }
            UIConversation item = (UIConversation) adapter.getItem(i);
            if (moved.isTop() == item.isTop() ? moved.getUIConversationTime() >= item.getUIConversationTime() : moved.isTop()) {
                break;
            }
            pos++;
        }
        return pos;
    }
}
