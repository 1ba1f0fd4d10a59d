/*
 * Renders one chat member row showing the name and team role as plain, non-editable text.
 * bindCheckView finds the TextView, and each bindItem writes the name plus the label for the
 * contact's role.
 */
package cn.norvavio.work.echat.chatsetting.item;

import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.chatsetting.ChatSettingManager;
import cn.norvavio.work.impub.network.bean.Chatroom;

import io.rong.imkit.RongContext;

public class ChatUserRoleTextItem extends UserSelectItem {
    private TextView roleText;
    /**
     * This initializer runs during construction, so RongContext must already be available.
     */
    private String[] roleNames = RongContext.getInstance().getResources().getStringArray(R.array.echat_chatroom_teamroles);

    public ChatUserRoleTextItem(String conversationId, Chatroom conversationInfo, ChatSettingManager.ChatSettingCallback listener) {
        super(conversationId, conversationInfo, listener);
    }

    /**
     * Maps role 1..4 to roleNames index 0..3; for example, role 2 shows roleNames[1]. Any other
     * role, or an array without exactly four names, writes an empty string. This also clears a
     * reused row's previous label.
     */
    private void setRoleText(int role) {
        String text = "";
        if (this.roleNames != null && this.roleNames.length == 4) {
            switch (role) {
                case 1:
                    text = this.roleNames[0];
                    break;
                case 2:
                    text = this.roleNames[1];
                    break;
                case 3:
                    text = this.roleNames[2];
                    break;
                case 4:
                    text = this.roleNames[3];
                    break;
            }
        }
        this.roleText.setText(text);
    }

    @Override
    public void bindItem(ContactDataSource dataSource, Contact2 user, int position) {
        // A null user returns early and leaves whatever the reused row displayed before.
        if (user == null) {
            return;
        }
        bindName(user);
        setItemClick(user);
        setRoleText(user.getTeamRole());
    }

    @Override
    public void bindCheckView() {
        // The id is shared with the spinner rows, but in this text layout it must resolve to a
        // TextView, or the cast fails.
        this.roleText = (TextView) this.itemView.findViewById(R.id.chat_user_item_teamrole);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.echat_user_show_list_text_item_custom;
    }

    @Override
    public void handleData(Object dataSource, Object data, int parameter) {
        bindItem((ContactDataSource) dataSource, (Contact2) data, parameter);
    }

    @Override
    public void setViews() {
    }
}
