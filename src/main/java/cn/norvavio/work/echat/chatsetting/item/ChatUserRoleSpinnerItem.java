/*
 * Lets the current user change a chat member's team role, or remove the member, through a spinner
 * row. Call setMode before bindItem, because both the option list and the preselected index depend
 * on the owner/admin mode. bindItem builds the allowed options from that mode and the member's
 * current role, preselects the matching index and only then reattaches the spinner listener. A
 * touch moves the shown contact into boundUser. A later selection of a different index picks
 * removal or a role change and sends it through GroupMemberData, reporting the outcome with a
 * toast.
 */
package cn.norvavio.work.echat.chatsetting.item;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.team.GroupMemberData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.chatsetting.ChatSettingManager;
import cn.norvavio.work.echat.chatsetting.ChatUserSpinner;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.bean.ChatroomUser;

import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.List;

public class ChatUserRoleSpinnerItem extends UserSelectItem implements ChatUserSpinner.SelectionListener {
    private boolean isAdminMode;
    private boolean isOwnerMode;
    private boolean ignoreSelection = false;
    /**
     * Index of the option currently considered selected; a selection callback with this same index
     * is ignored.
     */
    private int position = 0;
    /**
     * Only the value 2 matters here: it makes isRoleLimited true, which can block the delete
     * action.
     */
    private int roleLevel = 3;
    private String[] roleNames;
    private List<String> roleOptions;
    private ChatUserSpinner roleSpinner;
    /**
     * Member a pending change applies to. It is null after each bind until the spinner is touched,
     * and cleared again after a removal.
     */
    private Contact2 boundUser;
    /**
     * Contact from the latest bind, promoted to boundUser on touch.
     */
    private Contact2 tobeAddUser;

    public ChatUserRoleSpinnerItem(String conversationId, Chatroom conversationInfo, ChatSettingManager.ChatSettingCallback listener) {
        super(conversationId, conversationInfo, listener);
        Context context = RongContext.getInstance();
        this.roleLevel = 3;
        this.isOwnerMode = false;
        this.isAdminMode = false;
        this.roleOptions = new ArrayList<>();
        this.roleNames = context.getResources().getStringArray(R.array.echat_chatroom_teamroles);
    }

    /**
     * Maps the selected label back to a role by comparing it with roleNames[1..3]. For example,
     * the label roleNames[3] gives 4. Any other text, including roleNames[0] or the delete label,
     * gives 3.
     */
    private int roleOf(Object selectedValue) {
        if (selectedValue.equals(this.roleNames[1])) {
            return 2;
        }
        if (selectedValue.equals(this.roleNames[2])) {
            return 3;
        }
        return selectedValue.equals(this.roleNames[3]) ? 4 : 3;
    }

    /**
     * A callback is skipped when the index did not change, when no member has been bound by a
     * touch, or while the spinner is not clickable, which bindItem uses during rebuilding.
     */
    private boolean shouldIgnoreSelection(int currentPos, int oldPos) {
        return currentPos == oldPos || this.boundUser == null || !this.roleSpinner.isClickable();
    }

    /**
     * Needs a non-null boundUser, which shouldIgnoreSelection guarantees for calls from
     * onSpinnerItemSelected. Request code 3 sends the converted member through updateGroupMember,
     * and code 1 calls updateMemberRole. Any other code sends nothing.
     */
    private void updateRole(int requestCode, final int role) {
        ChatroomUser chatroomUser = new ChatroomUser();
        chatroomUser.setId(this.conversationId);
        chatroomUser.setUserId(this.boundUser.getContactId());
        chatroomUser.setTeamRole(role);
        final String[] oldId = new String[1];
        oldId[0] = this.boundUser.getContactId();
        ServerGroupMember groupMember = AddressBookConverter.toServerGroupMember(chatroomUser);
        if (requestCode == 3) {
            GroupMemberData.getInstance().updateGroupMember(11, groupMember, new ApiCallback<ResultBase>() {
                @Override
                public void onSuccess(ResultBase resultBase) {
                    // A null result is treated the same as one that reports failure.
                    if (resultBase == null || !resultBase.isSuccess()) {
                        ToastUtil.showToastResWithDuration(ChatUserRoleSpinnerItem.this.roleSpinner.getContext(), R.string.echat_operate_failure, Toast.LENGTH_SHORT);
                    } else {
                        // The local role is changed only if the row still has a bound member and
                        // it is a UserInfo; the toast is shown either way.
                        if (ChatUserRoleSpinnerItem.this.boundUser != null && (ChatUserRoleSpinnerItem.this.boundUser instanceof UserInfo)) {
                            if (requestCode == 1) {
                                ChatUserRoleSpinnerItem.this.removeBoundUser();
                            } else {
                                ((UserInfo) ChatUserRoleSpinnerItem.this.boundUser).setTeamRole(role);
                            }
                        }
                        ToastUtil.showToastResWithDuration(ChatUserRoleSpinnerItem.this.roleSpinner.getContext(), R.string.echat_operate_success, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    ToastUtil.showToastResWithDuration(ChatUserRoleSpinnerItem.this.roleSpinner.getContext(), R.string.echat_operate_failure, Toast.LENGTH_SHORT);
                }
            });
        } else if (requestCode == 1) {
            // The contact id is parsed as a long, so a non-numeric id throws NumberFormatException
            // before any request is made.
            GroupMemberData.getInstance().updateMemberRole(10, this.conversationId, Long.parseLong(this.boundUser.getContactId()), new ApiCallback<ResultBase>() {
                @Override
                public void onSuccess(ResultBase resultBase) {
                    if (resultBase == null || !resultBase.isSuccess()) {
                        ToastUtil.showToastResWithDuration(ChatUserRoleSpinnerItem.this.roleSpinner.getContext(), R.string.echat_operate_failure, Toast.LENGTH_SHORT);
                    } else {
                        if (ChatUserRoleSpinnerItem.this.boundUser != null && (ChatUserRoleSpinnerItem.this.boundUser instanceof UserInfo)) {
                            if (requestCode == 1) {
                                ChatUserRoleSpinnerItem.this.removeBoundUser();
                            } else {
                                ((UserInfo) ChatUserRoleSpinnerItem.this.boundUser).setTeamRole(role);
                            }
                        }
                        ToastUtil.showToastResWithDuration(ChatUserRoleSpinnerItem.this.roleSpinner.getContext(), R.string.echat_operate_success, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // Errors here go to the ApiCallback default and show no failure toast, unlike
                    // the role-change branch.
                    super.onError(errorMsg);
                }
            });
        }
    }

    // 1 removes the member (the last option is the delete entry), 3 changes its role
    private int actionForPosition(int newPos) {
        // Returns 1 only when newPos is the last index, the last option is the delete label, and
        // the member is not blocked by a limited role level. For example, with options [r2, r3,
        // r4, delete], newPos 3 and role level 3, the result is 1. With role level 2 and a member
        // who was not invited, the result is 3.
        return (newPos != this.roleOptions.size() + (-1) || !RongContext.getInstance().getString(R.string.echat_chatroom_role_opt_delete).equals(this.roleOptions.get(newPos)) || (isRoleLimited() && !RestrictedMultiSelectItem.isInvitedMember(this.tobeAddUser))) ? 3 : 1;
    }

    @Override
    public void onSpinnerTouched() {
        // Only the first touch after a bind binds the row's contact; later touches keep the
        // current boundUser.
        if (this.boundUser == null) {
            this.boundUser = this.tobeAddUser;
        }
    }

    @Override
    public void onSpinnerItemSelected(AdapterView<?> arg0, View arg1, int currentPos, int id) {
        // A true value here means the callback is dropped, not that an update is needed.
        boolean isUpdate = shouldIgnoreSelection(currentPos, this.position);
        Log.d("CustomSpinner", "onItemSelected currentPos = " + currentPos + "|mPosition:" + this.position + "|mIsNeedUpdate:" + isUpdate);
        if (isUpdate) {
            return;
        }
        // The new index is stored before the request is sent and is not rolled back on failure, so
        // reselecting it sends nothing.
        this.position = currentPos;
        int action = actionForPosition(currentPos);
        // The role comes from the selected label rather than the index, via roleOf.
        int role = roleOf(this.roleSpinner.getSelectedItem());
        Log.d("CustomSpinner", "  role = " + role);
        updateRole(action, role);
    }

    private void resetIgnoreSelection() {
        this.ignoreSelection = false;
    }

    /**
     * Case fall-through lists the role names from the member's own role onward. In owner mode,
     * roles 2..4 start at index 1, and in admin mode, roles 3..4 start at index 2. For example,
     * admin mode with role 2 gives [roleNames[1], roleNames[2], roleNames[3]]. Role 1 always gets
     * all four names. An unknown role leaves the list empty, with no delete entry.
     */
    private void buildRoleOptions(Contact2 user) {
        this.roleOptions.clear();
        if (user == null || this.roleNames == null || this.roleNames.length != 4) {
            return;
        }
        if (this.isOwnerMode) {
            switch (user.getTeamRole()) {
                case 1:
                    this.roleOptions.add(this.roleNames[0]);
                case 2:
                case 3:
                case 4:
                    this.roleOptions.add(this.roleNames[1]);
                    this.roleOptions.add(this.roleNames[2]);
                    this.roleOptions.add(this.roleNames[3]);
                    break;
                default:
                    return;
            }
        } else if (this.isAdminMode) {
            switch (user.getTeamRole()) {
                case 1:
                    this.roleOptions.add(this.roleNames[0]);
                case 2:
                    this.roleOptions.add(this.roleNames[1]);
                case 3:
                case 4:
                    this.roleOptions.add(this.roleNames[2]);
                    this.roleOptions.add(this.roleNames[3]);
                    break;
                default:
                    return;
            }
        } else {
            switch (user.getTeamRole()) {
                case 1:
                    this.roleOptions.add(this.roleNames[0]);
                case 2:
                    this.roleOptions.add(this.roleNames[1]);
                case 3:
                    this.roleOptions.add(this.roleNames[2]);
                case 4:
                    this.roleOptions.add(this.roleNames[3]);
                    break;
                default:
                    return;
            }
        }
        // The delete option goes last, which actionForPosition relies on. It is added when
        // isSelfOwner is true, or in owner/admin mode when the member counts as invited.
        if (isSelfOwner() || ((this.isOwnerMode || this.isAdminMode) && RestrictedMultiSelectItem.isInvitedMember(user))) {
            this.roleOptions.add(RongContext.getInstance().getString(R.string.echat_chatroom_role_opt_delete));
        }
    }

    /**
     * boundUser is cleared only when a listener is present to receive the removal.
     */
    private void removeBoundUser() {
        if (this.listener != null) {
            this.listener.onMemberRemoved(this.boundUser);
            this.boundUser = null;
        }
    }

    @Override
    public void bindItem(ContactDataSource dataSource, Contact2 user, int position) {
        if (user == null) {
            return;
        }
        bindName(user);
        setItemClick(user);
        // boundUser is reset, so a selection arriving before a fresh touch is ignored by
        // shouldIgnoreSelection.
        this.tobeAddUser = user;
        this.boundUser = null;
        // The listener is detached and clicks disabled before rebuilding, so setup and
        // setSelection cannot trigger a role update.
        this.roleSpinner.setOnItemSelectedListener(null);
        this.roleSpinner.setClickAble(false);
        buildRoleOptions(user);
        this.roleSpinner.setup(this, this.roleOptions);
        // The index must match the order buildRoleOptions produced under the same mode flags.
        this.position = roleToPosition(user.getTeamRole());
        resetIgnoreSelection();
        this.roleSpinner.setSelection(this.position, true);
        // The listener is reattached and the spinner re-enabled only after the preselection is in
        // place.
        this.roleSpinner.setOnItemSelectedListener(this.roleSpinner);
        this.roleSpinner.setClickAble(true);
    }

    public void setMode(boolean isOwnerMode, boolean isAdminMode, int roleLevel) {
        this.isOwnerMode = isOwnerMode;
        this.isAdminMode = isAdminMode;
        this.roleLevel = roleLevel;
    }

    /**
     * Gives the index of a role within the list buildRoleOptions builds for that same role. In
     * owner mode, role 1 maps to 0 and roles 2..4 map to role minus 2, so role 3 maps to 1 in [r2,
     * r3, r4]. In admin mode, roles 3..4 map to role minus 3. In neither mode, every role maps to
     * 0, because the list starts at that role. Unknown roles map to 0.
     */
    public int roleToPosition(int role) {
        int position = 0;
        if (this.isOwnerMode) {
            switch (role) {
                case 1:
                    position = role - 1;
                    break;
                case 2:
                case 3:
                case 4:
                    position = role - 2;
                    break;
            }
        } else if (this.isAdminMode) {
            switch (role) {
                case 1:
                    position = role - 1;
                    break;
                case 2:
                    position = role - 2;
                    break;
                case 3:
                case 4:
                    position = role - 3;
                    break;
            }
        } else {
            switch (role) {
                case 1:
                    position = role - 1;
                    break;
                case 2:
                    position = role - 2;
                    break;
                case 3:
                    position = role - 3;
                    break;
                case 4:
                    position = role - 4;
                    break;
            }
        }
        return position;
    }

    private boolean isRoleLimited() {
        return this.roleLevel == 2;
    }

    private boolean isSelfOwner() {
        // True when the contactType decoded from conversationId is 3.
        long value = ContactIdCodec.decodeId(this.conversationId).contactType;
        return value == 3;
    }

    @Override
    public void setViews() {
    }

    @Override
    public void bindCheckView() {
        // Same id as in the handler item; the layout from getLayoutResId must contain a
        // ChatUserSpinner with it.
        this.roleSpinner = (ChatUserSpinner) this.itemView.findViewById(R.id.chat_user_item_teamrole);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.echat_user_show_list_spinner_item_custom;
    }

    @Override
    public void handleData(Object dataSource, Object data, int parameter) {
        // The adapter arguments are cast unchecked to ContactDataSource and Contact2.
        bindItem((ContactDataSource) dataSource, (Contact2) data, parameter);
    }
}
