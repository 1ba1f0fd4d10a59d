/*
 * Binds a department row: it shows the nickname, hides the bottom divider unless handleBottomItem
 * marks the row as last, and wires a debounced tap to the action listener's onLoadStart and a long
 * press to its onLoadEnd. All bind entry points funnel into bindContactData.
 */
package cn.norvavio.work.contact.holder;

import cn.norvavio.work.contact.R;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;

public class DepartmentHolder extends BaseContactHolder {

    public DepartmentHolder(Placeholder dataSource) {
        super(dataSource);
    }

    /**
     * Unlike the other holders this does not call super.bindContact, so the inherited search
     * filter is not rebuilt; a null contact or nickname returns before text or listeners are
     * touched.
     */
    public void bindContactData(ContactDataSource dataSource, final Contact2 contact, int type) {
        if (contact == null || contact.getNickname() == null) {
            return;
        }
        nameText.setText(contact.getNickname());

        hideBottomLine();
        // The listeners capture the contact of this bind and are set anew on each successful bind,
        // so a recycled row reports its current contact.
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
                // Returning true only when a listener exists consumes the long press; otherwise
                // the event is left unhandled.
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
        bindContactData((ContactDataSource) dataSource, contact, type);
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        mRootView = v;
        nameText = (TextView) v.findViewById(R.id.contact_base_item_content);
        lineBottom = v.findViewById(R.id.line_bottom);
        lineItem = v.findViewById(R.id.line_item);
    }

    @Override
    public void setViews() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.contact_list_department;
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
    public void handleData(Object dataSource, Object contacts, int type) {
        bindContactData((ContactDataSource) dataSource, (Contact2) contacts, type);
    }

}
