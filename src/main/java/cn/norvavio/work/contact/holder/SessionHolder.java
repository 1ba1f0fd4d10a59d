/*
 * Binds a session row: name, square portrait with a multi-session fallback drawable, and either
 * selection behavior or plain tap handling. With the configured itemType 3 the row becomes a
 * checkbox entry whose state comes from the selection listener and whose toggles are capped at
 * maxSelected; any other itemType hides the checkbox and forwards tap and long press to the action
 * listener. The base bind must run first so the search filter used by the selection checks exists.
 */
package cn.norvavio.work.contact.holder;

import cn.norvavio.work.contact.R;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;

public class SessionHolder extends BaseContactHolder {


    public SessionHolder(Placeholder dataSource) {
        super(dataSource);
    }

    /**
     * The mode depends on the holder's configured itemType, not on the contact, so every row bound
     * by one holder behaves the same way.
     */
    private void updateSelectionState(Contact2 contact) {
        if (itemType == 3) {
            bindCheckBox();
        } else {
            checkBox.setVisibility(View.GONE);
            bindClickListeners(contact);
        }
    }

    private void bindClickListeners(final Contact2 item) {
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLoadStart(item);
                }
            }
        });
        mRootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onLoadEnd(item);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The checked state follows canSelectContact and enablement follows canDeselectContact;
     * disabling the root as well blocks row taps on rows that cannot be changed.
     */
    private void bindCheckBox() {
        if (selection == null || contact == null) {
            return;
        }

        if (selection.canSelectContact(super.contact)) {
            // 选中状态
            checkBox.setChecked(true);
        } else {
            // 未选中
            checkBox.setChecked(false);
        }

        if (selection.canDeselectContact(super.contact)) {
            checkBox.setEnabled(true);
            mRootView.setEnabled(true);
        } else {
            checkBox.setEnabled(false);
            mRootView.setEnabled(false);
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    boolean checked = checkBox.isChecked();
                    if (checked && selection.getSelectedCount() >= maxSelected) {
                        checked = !checked;
                        checkBox.setChecked(checked);
                    }
                    listener.onCheckChanged(checkBox, contact, checked);
                }
            }
        });

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelection();
            }
        });

    }

    /**
     * A row tap flips the box itself. Unchecked with 5 of 6 selected becomes checked and reports
     * true; unchecked at 6 stays unchecked but still reports false; checked always becomes
     * unchecked and reports false.
     */
    private void toggleSelection() {
        if (checkBox.isEnabled()) {
            boolean checked = checkBox.isChecked();
            if (listener != null) {
                if (!checked && selection.getSelectedCount() < maxSelected) {
                    checkBox.setChecked(!checked);
                    checked = !checked;
                } else if (checked) {
                    checkBox.setChecked(!checked);
                    checked = !checked;
                }
                listener.onCheckChanged(checkBox, contact, checked);
            }
        }
    }

    public void bindContactData(ContactDataSource dataSource, Contact2 contact, int type) {
        // This rebuilds the search filter before updateSelectionState reads it.
        super.bindContact(dataSource, contact, type);

        hideBottomLine();

        nameText.setText(contact.getNickname());

        // Session icons are drawn square, not circular.
        icon.setCircleFlag(false);
        loadPortrait(contact, R.drawable.contact_multi_sessions_ic);

        updateSelectionState(contact);
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        mRootView = v;
        icon = (AssembleImageView) v.findViewById(R.id.contact_base_item_icon);
        nameText = (TextView) v.findViewById(R.id.contact_base_item_content);
        lineBottom = v.findViewById(R.id.line_bottom);
        lineItem = v.findViewById(R.id.line_item);
        checkBox = (CheckBox) v.findViewById(R.id.contact_base_item_label_check_box);
    }

    @Override
    public void setViews() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.contact_list_session;
    }


    /**
     * handleBottomItem marks the row as the last, showing the bottom line in place of the item
     * line that bindContactData shows.
     */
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

    @Override
    public void bindContact(Object dataSource, Contact2 contact, int type) {
        bindContactData((ContactDataSource) dataSource, contact, type);
    }

}
