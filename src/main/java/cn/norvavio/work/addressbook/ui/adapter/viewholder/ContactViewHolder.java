/*
 * Plain contact row that binds the avatar, name and line views. It loads the avatar from the
 * contact's Uri, or else from its URL. On a tap it hands the contact's id and name to
 * onUserSelected.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;

@NeededForReflection
public class ContactViewHolder extends BaseAddressbookViewHolder<SearchResultAdapter, AddressBookNode> {
    public ContactViewHolder(ViewHolderListener listener) {
        super(listener);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        icon = (ImageView) view.findViewById(R.id.contact_base_item_icon);
        name = (TextView) view.findViewById(R.id.contact_base_item_content);

        bottomLine = view.findViewById(R.id.line_bottom);
        itemLine = view.findViewById(R.id.line_item);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_contact;
    }

    @Override
    public void handleData(SearchResultAdapter section, final AddressBookNode contact, final int pos) {
        // Same Uri-first avatar rule as the checkbox row, with the same placeholder.
        if (contact.getUri() != null) {
            glideSetIcon(contact.getUri(), R.drawable.contacts_public_user_default_loading_ic);
        } else {
            glideSetIcon(contact.getAvatar(), R.drawable.contacts_public_user_default_loading_ic);
        }
        if (!TextUtils.isEmpty(contact.getName())) {
            name.setText(contact.getName());
        }
        // The listener is replaced on each bind, so a recycled row always reports the contact it
        // currently shows.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolderListener.onUserSelected(contact.getId(), contact.getName());
            }
        });
    }

    /**
     * Maps the node's UI type to a default icon: 104 gives the user placeholder, and any other
     * type returns 0.
     */
    private int getDefaultIConRes(AddressBookNode contact) {
        int defaultIconRes = 0;
        switch (contact.getUIType()) {
            case 104:
                defaultIconRes = R.drawable.contacts_public_user_default_loading_ic;
                break;
        }

        return defaultIconRes;
    }
}
