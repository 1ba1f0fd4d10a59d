/*
 * Renders one member row with a radio button in a single-choice member picker. A tap on the row or
 * on the radio makes this member the only entry in the shared selectedIds and selectedContacts,
 * reports the count, and passes the chosen position to the listener through onTypeChanged. On
 * bind, the radio is restored from the shared selection, and onPosUpdate re-checks it from a
 * position carried in a payload. The signed-in user's own row hides its radio and is disabled.
 */
package cn.norvavio.work.echat.chatsetting.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.chatsetting.ChatSettingManager;
import cn.norvavio.work.impub.network.bean.Chatroom;

public class SingleSelectItem extends UserSelectItem {
    /**
     * Static, so a single value is shared by every SingleSelectItem instance; it holds the
     * position of the most recent pick.
     */
    private static int lastSelectedPosition = -1;
    private RadioButton radioButton;
    /**
     * Position from the latest bindItem, which onPosUpdate compares against.
     */
    private int position;

    public SingleSelectItem(String conversationId, Chatroom chatroom, ChatSettingManager.ChatSettingCallback listener) {
        super(conversationId, chatroom, listener);
    }

    /**
     * 绑定点击事件（用于单选按钮）
     */
    private void bindClickListeners(final Contact2 info, final int pos) {
        // Replaces the click listener that setItemClick set during bindItem, so a row tap selects
        // the member instead of calling onMemberAdded.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioSelected(info, pos);
            }
        });

        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    String targetId = info.getContactId();
                    if (TextUtils.isEmpty(targetId))
                        return;
                    // The radio has already checked itself on click; other rows' radios change
                    // only when those rows are rebound or receive onPosUpdate.
                    lastSelectedPosition = pos;
                    selectOnly(info, targetId);
                    notifySelectionChanged();
                    if (listener != null)
                        listener.onTypeChanged(pos);
                }
            }
        });
    }

    /**
     * 单选逻辑：仅选中当前项
     */
    private void selectOnly(Contact2 info, String targetId) {
        // Clearing first keeps at most one entry, so after a valid pick the reported count is 1.
        selectedIds.clear();
        selectedContacts.clear();
        selectedIds.add(targetId);
        selectedContacts.put(targetId,info);
    }

    /**
     * 处理单选按钮选中（用于 item 点击）
     */
    private void onRadioSelected(Contact2 info, int pos) {
        // Checks the radio, matching the selection, which is replaced with this member.
        radioButton.setChecked(true);

        if (info != null) {
            String targetId = info.getContactId();
            if (TextUtils.isEmpty(targetId))
                return;

            lastSelectedPosition = pos;
            selectOnly(info, targetId);
            notifySelectionChanged();
            if (listener != null)
                listener.onTypeChanged(pos);
        }
    }

    /**
     * 更新 RadioButton 可见性（当前用户不可见，且禁用点击）
     */
    private void updateRadioVisibility(Contact2 info, int pos) {
        if (currentUserId == null)
            currentUserId = SessionHolder.getUserId();
        // A null contact id is treated as another user. The current user's row hides the radio and is
        // disabled.
        if (info.getContactId() != null && info.getContactId().equals(currentUserId)) {
            radioButton.setVisibility(View.GONE);
            itemView.setEnabled(false);
        } else {
            radioButton.setVisibility(View.VISIBLE);
            itemView.setEnabled(true);
        }
    }

    /**
     * 恢复选中状态
     */
    private void restoreRadioState(Contact2 info) {
        String targetId = info.getContactId();
        // Resets both ways, because a recycled row may still show the previous member as chosen.
        if (selectedIds.contains(targetId)) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }
    }

    @Override
    public void bindItem(ContactDataSource dataSource, Contact2 info, int pos) {
        // Stored even when info is null, so onPosUpdate still compares against the right position.
        this.position = pos;
        if (info != null) {
            bindName(info);
            setItemClick(info);
            bindClickListeners(info, pos);
            restoreRadioState(info);
            updateRadioVisibility(info, pos);
        }
    }

    @Override
    public void bindCheckView() {
        radioButton = (RadioButton) itemView.findViewById(R.id.chat_user_item_radio_btn);
    }

    @Override
    public void handleData(Object dataSource, Object info, int pos) {
        bindItem((ContactDataSource) dataSource, (Contact2) info, pos);
    }

    @Override
    public void onPosUpdate(Object... payloads) {
        // the selected position is carried at index 3
        if (payloads == null || payloads.length < 4)
            return;
        // For example, a payload array of length 4 with 2 at index 3 checks the row bound at
        // position 2 and unchecks every other row that receives it.
        int last = (int) payloads[3];
        radioButton.setChecked(position == last);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.echat_user_show_list_radio_item_custom;
    }

    @Override
    public void setViews() {

    }
}
