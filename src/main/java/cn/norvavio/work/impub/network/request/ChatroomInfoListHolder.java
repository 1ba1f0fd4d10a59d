/*
 * Result holder that collects ChatroomInfo entries one at a time through addChatroom; it has data
 * only when the list holds at least one.
 */
package cn.norvavio.work.impub.network.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.network.bean.ChatroomInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatroomInfoListHolder extends ResultBase2 {

    private List<ChatroomInfo> chatrooms;

    @Override
    public boolean hasData() {
        return chatrooms != null && chatrooms.size() > 0;
    }

    /**
     * Rejects null with false and creates the list on the first add.
     */
    public boolean addChatroom(ChatroomInfo chatroom) {
        if (chatroom == null) {
            return false;
        }
        if (chatrooms == null) {
            chatrooms = new ArrayList<>();
        }
        chatrooms.add(chatroom);
        return true;
    }

    /**
     * Copies the list only when it is non-empty; an empty list is not carried over, so the copy's
     * list stays null.
     */
    public ChatroomInfoListHolder copy() {
        ChatroomInfoListHolder tmp = copyFieldsTo(new ChatroomInfoListHolder());
        if (hasData()) {
            tmp.chatrooms = new ArrayList<>(chatrooms);
        }
        return tmp;
    }

    /**
     * Only a non-empty list is cleared and dropped; an empty list stays in place.
     */
    @Override
    protected void clear() {
        if (hasData()) {
            chatrooms.clear();
            chatrooms = null;
        }
    }

    public List<ChatroomInfo> getChatrooms() {
        return chatrooms;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultBase2 duplicate() {
        return copy();
    }
}
