/*
 * Renders one chat member row showing the member's name and team role as a single, non-interactive
 * spinner entry. The constructor loads the role-name array. bindCheckView must find the spinner
 * before bindItem runs, because bindItem dereferences it. bindItem then rebuilds a one-entry list
 * from the contact's team role and hands it to the spinner, with clicks and selection callbacks
 * switched off. setMode only stores the owner/admin flags and a role level.
 */
package cn.norvavio.work.echat.chatsetting.item;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.chatsetting.ChatSettingManager;
import cn.norvavio.work.echat.chatsetting.ChatUserSpinner;
import cn.norvavio.work.echat.message2.LongPressDetector;
import cn.norvavio.work.impub.network.bean.Chatroom;

import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.List;

public class ChatUserRoleHandlerItem
        extends UserSelectItem {
    private boolean isAdminMode;
    private boolean isOwnerMode;
    private boolean isRefreshing;
    private boolean needsBinding;

    @Override
    public void bindCheckView() {
        // The id must exist in the layout returned by getLayoutResId; otherwise roleSpinner stays
        // null and the next bindItem fails.
        this.roleSpinner = ((ChatUserSpinner) this.itemView.findViewById(R.id.chat_user_item_teamrole));
    }

    @Override
    public void handleData(Object dataSource, Object data, int parameter) {
        // The raw adapter arguments are cast directly, so any other types throw ClassCastException
        // here.
        bindItem((ContactDataSource) dataSource, (Contact2) data, parameter);
    }

    @Override
    public void setViews() {
    }

    private LongPressDetector roleHandler;
    private ChatUserSpinner roleSpinner;
    private int position = 0;
    private String[] roleNames;
    private int roleValue = 3;
    private List<String> roleItems;

    /**
     * Maps role 1..4 to roleNames index 0..3, and any other role falls back to index 2, the same
     * label as role 3. For example, role 4 adds roleNames[3]. If the array is missing or does not
     * hold exactly four names, an empty string is added, so the list still has one entry.
     */
    private void addRoleItem(int role) {
        String item = "";
        if (this.roleNames != null && this.roleNames.length == 4) {
            switch (role) {
                case 1:
                    item = this.roleNames[0];
                    break;
                case 2:
                    item = this.roleNames[1];
                    break;
                case 3:
                    item = this.roleNames[2];
                    break;
                case 4:
                    item = this.roleNames[3];
                    break;
                default:
                    item = this.roleNames[2];
            }
        }
        this.roleItems.add(item);
    }

    @Override
    public void bindItem(ContactDataSource dataSource, final Contact2 user, int position) {
        if (user == null) {
            return;
        }
        bindName(user);
        setItemClick(user);
        // Row views are reused, so the list is cleared first; otherwise labels from earlier rows
        // would pile up in the spinner.
        this.roleItems.clear();
        addRoleItem(user.getTeamRole());
        // A null selection listener means selecting in this spinner never reaches this item.
        this.roleSpinner.setup(null, this.roleItems);
        this.roleSpinner.setClickable(false);
        this.roleSpinner.setBackgroundDrawable(null);
        this.roleSpinner.setOnItemSelectedListener(null);
        // The detector is built only on the first bind. Its onClick closes over the user passed on
        // that call, and later binds do not replace it.
        if (this.roleHandler == null) {
            this.roleHandler = new LongPressDetector(new LongPressDetector.TouchListener() {
                @Override
                public void onLongPress() {
                }

                @Override
                public void onClick() {
                    ChatUserRoleHandlerItem.this.onItemClicked(user);
                }
            });
        }
        // Clicks are turned off again after setup, so the spinner only displays the role.
        this.roleSpinner.setClickAble(false);
    }

    public void setMode(boolean isOwnerMode, boolean isAdminMode, int roleLevel) {
        this.isOwnerMode = isOwnerMode;
        this.isAdminMode = isAdminMode;
        this.roleValue = roleLevel;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.echat_user_show_list_spinner_item_custom;
    }

    /**
     * Defaults are role level 3 with both modes off. RongContext must already be initialised,
     * because its resources supply the role names.
     */
    public ChatUserRoleHandlerItem(String conversationId, Chatroom conversationInfo, ChatSettingManager.ChatSettingCallback listener) {
        super(conversationId, conversationInfo, listener);
        this.needsBinding = true;
        this.isRefreshing = false;
        this.position = 0;
        this.roleValue = 3;
        this.isOwnerMode = false;
        this.isAdminMode = false;
        this.roleItems = new ArrayList<>();
        this.roleNames = RongContext.getInstance().getResources().getStringArray(R.array.echat_chatroom_teamroles);
    }
}
