/*
 * Renders one member row with a check box in a multi-select member picker and keeps the shared
 * selection in step with it. bindItem fills in the name and portrait, installs the click handlers,
 * sets the box from the shared selectedIds and hides the box on the signed-in user's row. A tap on
 * the row or on the box adds or removes the member's contact id in selectedIds and
 * selectedContacts, then reports the new count to the listener.
 */
package cn.norvavio.work.echat.chatsetting.item;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.chatsetting.ChatSettingManager;
import cn.norvavio.work.impub.network.bean.Chatroom;

public class MultiSelectItem extends UserSelectItem {

    private CheckBox checkBox;
    private boolean selectable;

    public MultiSelectItem(String conversationId, Chatroom chatroom, ChatSettingManager.ChatSettingCallback listener) {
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
    }

    /**
     * 更新选择集合
     */
    private void updateSelection(Contact2 info, String targetId, boolean isChecked) {
        // Both collections change together, keyed by contact id; adding an id already present, or
        // removing one that is absent, leaves them as they were.
        if (isChecked) {
            selectedIds.add(targetId);
            selectedContacts.put(targetId, info);
        } else {
            selectedIds.remove(targetId);
            selectedContacts.remove(targetId);
        }
    }

    /**
     * 绑定点击事件（用于复选框选择变化）
     */
    private void bindClickListeners(final Contact2 info) {
        // This replaces the click listener that setItemClick installed earlier in bindItem, so a
        // row tap toggles the selection instead of reporting onMemberAdded.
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
                    // The box has already toggled itself by the time onClick runs, so its new
                    // state is the one recorded.
                    updateSelection(info, targetId, checkBox.isChecked());
                    notifySelectionChanged();
                }
            }
        });
    }

    private void toggleSelection(Contact2 info) {
        // A row tap flips the box by hand and then records the flipped value: for example, an
        // unchecked box becomes checked and the id is added. A row with an empty contact id still
        // flips its box but leaves the selection untouched.
        boolean isChecked = checkBox.isChecked();
        checkBox.setChecked(!isChecked);
        if (info != null) {
            String targetId = info.getContactId();
            if (TextUtils.isEmpty(targetId))
                return;
            updateSelection(info, targetId, !isChecked);
            notifySelectionChanged();
        }
    }

    /**
     * 恢复已选状态
     */
    private void restoreCheckState(Contact2 info) {
        String targetId = info.getContactId();
        // A recycled row must have its box reset both ways, or it would keep the previous member's
        // state.
        if (selectedIds.contains(targetId)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        Log.e("+++", "naem:" + info.getNickname() + "|state:" + selectedIds.contains(info.getContactId()));
    }

    @Override
    public void bindItem(ContactDataSource dataSource, Contact2 info, int pos) {
        // Order matters: bindClickListeners must come after setItemClick for its row click handler
        // to be the one kept.
        bindName(info);
        setItemClick(info);
        bindClickListeners(info);
        restoreCheckState(info);
        updateCheckVisibility(info, pos);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void bindCheckView() {
        // Called from the base bindViews, so checkBox exists before any bindItem runs.
        checkBox = (CheckBox) itemView.findViewById(R.id.chat_user_item_check_box);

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
