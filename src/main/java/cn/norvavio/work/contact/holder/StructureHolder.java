/*
 * Binds a row for a contact category: it shows the nickname and a static icon chosen from the
 * contact's UI type rather than a loaded portrait, then forwards a debounced tap to the action
 * listener's onLoadStart and a long press to its onLoadEnd. The bottom line is hidden unless
 * handleBottomItem marks the row as last.
 */
package cn.norvavio.work.contact.holder;

import cn.norvavio.work.contact.R;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;

public class StructureHolder extends BaseContactHolder {

    public StructureHolder(Placeholder dataSource) {
        super(dataSource);
    }

    private void loadStructureIcon(Contact2 contact) {
        // -1 marks an unmapped type; 5 and 10 share one drawable, and any other type, such as 7,
        // applies nothing, leaving the icon as clearLoadTask reset it.
        int res = -1;
        switch (contact.getUIContactType()) {
            case 13:
                res = R.drawable.contact_discussion_ic;
                break;
            case 12:
                res = R.drawable.contact_marked_contact_ic;
                break;
            case 3:
                res = R.drawable.contact_structure_ic;
                break;
            case 5:
            case 10:
                res = R.drawable.contact_multi_sessions_ic;
                break;
        }

        if (res != -1) {
            applyImageDrawable(icon, res);
        }
    }

    public void bindContactData(ContactDataSource dataSource, final Contact2 contact, int type) {
        // The base bind runs first to rebuild the search filter from this contact.
        super.bindContact(dataSource, contact, type);

        hideBottomLine();
        nameText.setText(contact.getNickname());

        // This resets the icon and cancels image loads for it before the static drawable is set,
        // since this view may have been bound before.
        clearLoadTask(icon);

        loadStructureIcon(contact);

        // The listeners capture this bind's contact and replace those of any earlier bind.
        mRootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                if (listener != null) {
                    listener.onLoadStart(contact);
                }
            }
        });
        mRootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press is consumed only when a listener handles it.
                if (listener != null) {
                    listener.onLoadEnd(contact);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void bindContact(Object dataSource, Contact2 contact, int type) {
        // This routes the base class entry point to the typed binding; handleData does the same.
        bindContactData((ContactDataSource) dataSource, contact, type);
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        mRootView = v;
        icon = (AssembleImageView) v.findViewById(R.id.contact_base_item_icon);
        nameText = (TextView) v.findViewById(R.id.contact_base_item_content);
        lineBottom = v.findViewById(R.id.line_bottom);
        lineItem = v.findViewById(R.id.line_item);
    }

    @Override
    public void setViews() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.contact_list_structure;
    }


    @Override
    public void handleBottomItem(Object dataSource, int pos) {
        Contact2 contact = (Contact2) dataSource;
        bindBottomItem(contact, pos);
    }

    public void bindBottomItem(Contact2 contact, int pos) {
        showBottomLine();
    }

    @Override
    public void handleData(Object dataSource, Object contact, int type) {
        bindContactData((ContactDataSource) dataSource, (Contact2) contact, type);
    }

}
