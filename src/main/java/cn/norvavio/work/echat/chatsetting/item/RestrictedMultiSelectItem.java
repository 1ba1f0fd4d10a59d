/*
 * Works like the plain multi-select row but adds two guards before a member can be selected. Role
 * flags set through setRoleRestrictions hide the check box for members with team role 1, or with
 * role 1 or 2, on top of hiding it on the signed-in user's own row. Each selection attempt first
 * passes through checkRemovable, which, unless removal is allowed, rejects members that are not
 * invited members: it unchecks the box and shows a toast. Accepted changes update the shared
 * selectedIds and selectedContacts and report the count to the listener.
 */
package cn.norvavio.work.echat.chatsetting.item;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.chatsetting.ChatSettingManager;
import cn.norvavio.work.impub.network.bean.Chatroom;

public class RestrictedMultiSelectItem extends UserSelectItem {

    private CheckBox checkBox;
    private boolean selectable;
    /**
     * Checked before adminRestricted, so when both flags are set only role 1 is blocked.
     */
    private boolean roleRestricted = false;
    private boolean adminRestricted = false;
    /**
     * Passed to checkRemovable as its isImgroup argument; when true, every member passes the
     * removal check.
     */
    private boolean removalAllowed = false;

    public RestrictedMultiSelectItem(String conversationId, Chatroom chatroom, ChatSettingManager.ChatSettingCallback listener) {
        super(conversationId, chatroom, listener);
    }

    /**
     * 更新 CheckBox 的可见性和交互状态
     */
    private void updateCheckVisibility(Contact2 info, int pos) {
        if (currentUserId == null)
            currentUserId = SessionHolder.getUserId();
        if (info.getContactId().equals(currentUserId)) {
            checkBox.setVisibility(View.GONE);
            itemView.setEnabled(false);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            itemView.setEnabled(true);
        }
        // These checks run after the own-row rule and can only hide further rows; they never show
        // the signed-in user's box again.
        if (roleRestricted) {
            //如果是拥有人，则禁用选择
            if (info.getTeamRole() == 1) {
                checkBox.setVisibility(View.GONE);
                itemView.setEnabled(false);
            }

        } else if (adminRestricted) {
            // For example, with only adminRestricted set, members with role 1 and with role 2 both
            // lose the box.
            if (info.getTeamRole() == 1 || info.getTeamRole() == 2) {
                checkBox.setVisibility(View.GONE);
                itemView.setEnabled(false);
            }
        }
    }

    /**
     * 更新选择集合
     */
    private void updateSelection(Contact2 info, String targetId, boolean isChecked) {
        if (isChecked) {
            selectedIds.add(targetId);
            selectedContacts.put(targetId,info);
        } else {
            selectedIds.remove(targetId);
            selectedContacts.remove(targetId);
        }
    }

    /**
     * 判断是否为可移除成员
     * @return true代表不可移除
     */
    private boolean checkRemovable(Contact2 info, boolean isImgroup) {
        // For example, with removalAllowed false and a member that is not invited, the box is
        // forced unchecked, a toast is shown and true is returned, so the caller stops.
        if (!isInvitedMember(info) && !isImgroup) {
            checkBox.setChecked(false);
            ToastUtil.showToastString(this.itemView.getContext(), this.itemView.getContext().getString(R.string.echat_not_remove_from_group));
            return true;
        }

        return false;
    }

    /**
     * Only UserInfo carries the invited flag; any other Contact2 counts as not invited.
     */
    public static boolean isInvitedMember(Contact2 info) {
        return info instanceof UserInfo ? ((UserInfo) info).isInvitedMember() : false;
    }

    /**
     * 绑定点击事件（用于复选框选择变化）
     */
    private void bindClickListeners(final Contact2 info) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(info);
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (info != null) {
                    String targetId = info.getContactId();
                    if (TextUtils.isEmpty(targetId))
                        return;
                    // By this point the box has already toggled itself; for a rejected member,
                    // checkRemovable unchecks it again and the selection stays as it was.
                    if (checkRemovable(info, removalAllowed)) {
                        return;
                    }
                    updateSelection(info, targetId, checkBox.isChecked());
                    notifySelectionChanged();
                }
            }
        });
    }

    private void toggleSelection(Contact2 info) {
        boolean isChecked = checkBox.isChecked();
        // The box is flipped before the removal check, so after a rejected tap it ends up
        // unchecked because checkRemovable resets it.
        checkBox.setChecked(!isChecked);
        if (info != null) {
            String targetId = info.getContactId();
            if (TextUtils.isEmpty(targetId))
                return;
            if (checkRemovable(info, this.removalAllowed)) {
                return;
            }
            updateSelection(info, targetId, !isChecked);
            notifySelectionChanged();
        }
    }

    /**
     * 恢复已选状态
     */
    private void restoreCheckState(Contact2 info) {
        String targetId = info.getContactId();
        // Resets both ways, because a recycled row still carries the previous member's box state.
        if (selectedIds.contains(targetId)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        Log.e("+++", "naem:" + info.getNickname() + "|state:" + selectedIds.contains(info.getContactId()));
    }

    @Override
    public void bindItem(ContactDataSource dataSource, Contact2 info, int pos) {
        // bindClickListeners must follow setItemClick for its row click handler to be the one
        // kept.
        bindName(info);
        setItemClick(info);
        bindClickListeners(info);
        restoreCheckState(info);
        updateCheckVisibility(info, pos);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Call this before binding: the flags are read only when updateCheckVisibility runs inside
     * bindItem.
     */
    public void setRoleRestrictions(boolean roleRestricted, boolean adminRestricted) {
        this.roleRestricted = roleRestricted;
        this.adminRestricted = adminRestricted;
    }

    @Override
    public void bindCheckView() {
        checkBox = (CheckBox) itemView.findViewById(R.id.chat_user_item_check_box);

    }

    /**
     * Read at click time, so a change takes effect on the next tap without rebinding.
     */
    public void setRemovalAllowed(boolean removalAllowed) {
        this.removalAllowed = removalAllowed;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.echat_user_show_list_checkbox_item_custom;
    }

    @Override
    public void handleData(Object dataSource, Object info, int pos) {
        bindItem((ContactDataSource) dataSource, (Contact2) info, pos);
    }

    @Override
    public void setViews() {

    }


}
