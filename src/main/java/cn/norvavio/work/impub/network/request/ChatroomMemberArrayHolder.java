/*
 * Result holder for a member array, set whole through setMembers; a null or empty array counts as
 * no data. There is no getter, and the field is package-private.
 */
package cn.norvavio.work.impub.network.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.network.bean.ChatroomUser;

public class ChatroomMemberArrayHolder extends ResultBase2 {
    ChatroomUser[] members;

    public void setMembers(ChatroomUser[] members) {
        this.members = members;
    }

    @Override
    public boolean hasData() {
        return members != null && members.length > 0;
    }

    /**
     * The array is shared with the copy, not cloned.
     */
    public ChatroomMemberArrayHolder copy() {
        ChatroomMemberArrayHolder tmp = copyFieldsTo(new ChatroomMemberArrayHolder());
        tmp.members = members;
        return tmp;
    }

    @Override
    protected void clear() {
        members = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResultBase2 duplicate() {
        return copy();
    }
}
