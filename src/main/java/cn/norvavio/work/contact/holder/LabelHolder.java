/*
 * Binds a group label row from a ContactGroupItem: the label text is set, and only groups flagged
 * as headers show a checkbox whose change selects or clears all the group's contacts at once
 * through onItemsChanged. Both bind entry points cast the item to ContactGroupItem and run
 * bindContactData.
 */
package cn.norvavio.work.contact.holder;

import cn.norvavio.work.contact.R;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;
import cn.norvavio.work.contact.selection.ContactGroupItem;

public class LabelHolder extends BaseContactHolder {
    private TextView labelText;
    private CheckBox selectBox;

    public LabelHolder(Placeholder dataSource) {
        super(dataSource);
    }

    /**
     * Only the label and its checkbox are looked up, so the base name, icon and divider views stay
     * null for this row.
     */
    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        labelText = (TextView) v.findViewById(R.id.contact_base_item_label);
        selectBox = (CheckBox) v.findViewById(R.id.contact_base_item_label_check_box);
    }

    @Override
    public void setViews() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.contact_list_label;
    }

    public void bindContactData(ContactDataSource dataSource, final ContactGroupItem mData, int type) {
        // This builds the base search filter first, which reads the item's id, nickname and
        // portrait, so it runs before the null check below.
        super.bindContact(dataSource, mData, type);
        if (mData != null && mData.getNickname() != null) {
            labelText.setText(mData.getNickname());
            if (mData.isHeader()) {
                selectBox.setVisibility(View.VISIBLE);
                bindCheckListener(mData);
            } else {
                selectBox.setVisibility(View.GONE);
            }
        }
    }

    private void bindCheckListener(final ContactGroupItem mData) {
        selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The group's count goes in the first argument and its contact filters in the
                // second; each change, checked or cleared, also logs one select-all event.
                listener.onItemsChanged(mData.getCount(), mData.getContacts(), isChecked);
                EventTracker.track(new String[]{"contacts_select_all"});
            }
        });
    }

    @Override
    public void handleData(Object dataSource, Object mData, int type) {
        bindContactData((ContactDataSource) dataSource, (ContactGroupItem) mData, type);
    }

    @Override
    public void bindContact(Object dataSource, Contact2 mData, int type) {
        bindContactData((ContactDataSource) dataSource, (ContactGroupItem) mData, type);
    }

}
