/*
 * Result holder for an array of chatroom members, replaced as a whole by setMembers; a null or
 * zero-length array counts as no data.
 */
package cn.norvavio.work.impub.network.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.network.bean.ChatroomUser;

public class ChatroomMembersHolder extends ResultBase2 {
    private ChatroomUser[] members;

    public void setMembers(ChatroomUser[] members) {
        this.members = members;
    }

    @Override
    public boolean hasData() {
        return members != null && members.length > 0;
    }

    /**
     * The copy shares the same array, so changing an element through one holder changes it in the
     * other.
     */
    public ChatroomMembersHolder copy() {
        ChatroomMembersHolder tmp = copyFieldsTo(new ChatroomMembersHolder());
        tmp.members = members;
        return tmp;
    }

    @Override
    protected void clear() {
        members = null;
    }

    public ChatroomUser[] getMembers() {
        return members;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultBase2 duplicate() {
        return copy();
    }
}
