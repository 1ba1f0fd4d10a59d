/*
 * Provides the parts shared by member-picker rows: finding the avatar, name and check views,
 * showing the nickname and portrait, and turning selection changes into count callbacks.
 * Subclasses write to selectedIds and selectedContacts, then call notifySelectionChanged, which
 * reports the size of selectedIds through onCountChanged on the ChatSettingCallback. The default
 * row click reports the member through onMemberAdded.
 */
package cn.norvavio.work.echat.chatsetting.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.common.widgets.RoundImageView;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.chatsetting.ChatSettingManager;
import cn.norvavio.work.impub.network.bean.Chatroom;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Base row for member pickers. Subclasses supply the check control through bindCheckView and the
 * binding through bindItem. Selection state lives in the shared collections passed to
 * setSelection.
 */
public abstract class UserSelectItem extends ImageSectionItem {
    protected cn.norvavio.work.impub.network.bean.Chatroom chatroom;
    protected ChatSettingManager.ChatSettingCallback listener;
    protected String conversationId;
    /**
     * Filled lazily from SessionHolder by the subclasses so they can recognize the signed-in
     * user's row.
     */
    protected String currentUserId;
    /**
     * Must be set through setSelection before any selection is made, since notifySelectionChanged
     * reads its size.
     */
    protected HashSet<String> selectedIds;
    protected HashMap<String, Contact2> selectedContacts;
    protected RoundImageView avatarView;
    protected TextView nameView;
    protected View itemView;
    public UserSelectItem(String conversationId, Chatroom chatroom, ChatSettingManager.ChatSettingCallback listener) {
        this.conversationId = conversationId;
        this.chatroom = chatroom;
        this.listener = listener;
    }

    public abstract void bindCheckView();



    protected void onSelectedCountChanged(int count){
        if (listener != null)
            listener.onCountChanged(count);
    }


    protected void loadAvatar(ImageView iconView, Contact2 contact) {
        RequestLoader2.getInstance().getImageLoader()
                .load(contact.getPortrait(),contact.getNickname(),iconView, R.drawable.contacts_public_user_default_loading_ic);
    }



    /**
     * Empty by default; subclasses override it, and handleData routes to it.
     */
    public void bindItem(ContactDataSource dataSource, Contact2 info, int pos){
    }

    /**
     * Stores references to the collections, so every row given the same collections sees and
     * changes one shared selection.
     */
    public void setSelection(HashSet<String> selectedIds, HashMap<String, Contact2> selectContacts){
        this.selectedIds = selectedIds;
        this.selectedContacts = selectContacts;
    }


    /**
     * Requires a non-null info; the nickname is passed to the image loader along with the
     * portrait.
     */
    protected void bindName(final Contact2 info){
        String nameStr  = info.getNickname();
        nameView.setText(nameStr);
        loadAvatar(avatarView, info);

    }

    @Override
    public void bindViews(View root) {
        itemView = root;
        avatarView = (RoundImageView) itemView.findViewById(R.id.chat_user_item_icon);
        nameView = (TextView) itemView.findViewById(R.id.chat_user_item_name);
        // Runs after the shared views are found, so subclasses look up their own check control in
        // the same root.
        bindCheckView();
    }

    @Override
    public void setViews() {

    }

    protected void notifySelectionChanged() {
        int selectedCountSize = this.selectedIds.size();
        this.onSelectedCountChanged(selectedCountSize);
    }

    protected void onItemClicked(Contact2 info) {
        if (this.listener != null) {
            listener.onMemberAdded(info);
        }
    }

    protected void setItemClick(final Contact2 info){
        // Clears any long-click handler left on a recycled row.
        itemView.setOnLongClickListener(null);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(info);
            }
        });
    }

    @Override
    public int getLayoutResId() {
        // 0 here; each concrete row supplies its own layout.
        return 0;
    }

    @Override
    public void handleData(Object dataSource, Object info, int pos) {
        bindItem((ContactDataSource) dataSource, (Contact2) info, pos);
    }
}
