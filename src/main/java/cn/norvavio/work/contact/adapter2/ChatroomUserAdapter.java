/*
 * Turns the members of a chatroom result into ContactItem rows for display. The constructor casts
 * the result and fills contactItems once, and getItem and getCount only read that list afterwards.
 * Each member becomes a BaseContact carrying its user id, real name and avatar, wrapped so that
 * the first and last rows are flagged.
 */
package cn.norvavio.work.contact.adapter2;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.Context;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.network.request.ChatroomMembersHolder;

import java.util.ArrayList;
import java.util.List;

public class ChatroomUserAdapter extends BaseContactAdapter {

    private int mode = -1;
    private List<ContactItem> contactItems;
    private ChatroomMembersHolder chatroom;
    private int type;

    public ChatroomUserAdapter(ResultBase2 result, Context context, int mode)
    {
        super(context);
        contactItems = new ArrayList();
        this.mode = mode;
        // The result must be a ChatroomMembersHolder; any other subtype makes this cast throw
        // ClassCastException.
        chatroom = (ChatroomMembersHolder)result;
        loadUsers();
    }

    private void loadUsers() {
        // With no holder, or a holder without data, the list stays empty and getCount returns 0.
        if(chatroom != null && chatroom.hasData()) {
            ChatroomUser users2[] = chatroom.getMembers();
            ArrayList users = new ArrayList();
            String nickname = SessionHolder.getSession().userInfo.nickname ;
            String ids[] = null;
            int length = users2.length;
            if (length > 0) {
                ids = new String[length];
            }
            for (int i = 0; i < length; i++) {
                ChatroomUser chatroomUser = users2[i];
                String userid = chatroomUser.getUserId();
                String name = chatroomUser.getRealName();
                String portrait = chatroomUser.getAvatar();
                BaseContact contact = new BaseContact();
                contact.setPortrait(portrait);
                contact.setContactId(userid);
                contact.setName(name);
                contact.setContactType(type);
                ContactItem ci = new ContactItem(contact);
                if (i == 0) ci.setFirst(true);
                // A room with one member gives one row flagged as both first and last.
                if (i >= length - 1) ci.setLast(true);
                contactItems.add(ci);
                ids[i] = userid;
            }
        }
    }

    public ContactItem getItem(int position) {
        // Returns null when the list is empty; otherwise position must lie in 0..getCount()-1.
        return contactItems != null && contactItems.size() > 0?contactItems.get(position):null;
    }

    public int getCount() {
        return contactItems != null && contactItems.size() > 0?contactItems.size():0;
    }
}
