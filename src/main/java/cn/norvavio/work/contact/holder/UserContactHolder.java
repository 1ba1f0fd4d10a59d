/*
 * Binds a person row with portrait, name and a selection checkbox. After the base bind builds the
 * search filter, updateCheckState asks the selection listener whether the contact may be changed:
 * types 1, 2 and 3 get no checkbox and forward tap and long press to the action listener, and any
 * other type turns the whole row into a checkbox toggle capped at maxSelected. onPosUpdate lets
 * the adapter set the checked state without a full rebind.
 */
package cn.norvavio.work.contact.holder;

import cn.norvavio.work.contact.R;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;

public class UserContactHolder extends BaseContactHolder {


    public UserContactHolder(Placeholder dataSource) {
        super(dataSource);
    }

    private void updateCheckState(Contact2 contact) {
        // Without a selection listener or a built filter, this returns before any listener,
        // visibility or checked state is set.
        if (selection == null || super.contact == null) {
            return;
        }

        if (isSelectableType(contact.getContactType())) {
            checkBox.setVisibility(View.VISIBLE);
            bindCheckClickListeners();
        } else {
            bindClickListeners(contact);
            checkBox.setVisibility(View.GONE);
        }


        // A contact that cannot be deselected is locked: shown checked, with box and row disabled.
        // Otherwise the checked state follows canSelectContact and both stay enabled.
        if (selection.canDeselectContact(super.contact)) {
            if (selection.canSelectContact(super.contact)) {
                // 选中状态
                checkBox.setChecked(true);
            } else {
                // 未选中
                checkBox.setChecked(false);
            }
            checkBox.setEnabled(true);
            mRootView.setEnabled(true);
        } else {
            // 选中不可修改的
            checkBox.setEnabled(false);
            checkBox.setChecked(true);
            mRootView.setEnabled(false);
        }

    }

    /**
     * Example: type 2 is not selectable and keeps plain row taps; type 4 shows the checkbox.
     */
    private boolean isSelectableType(int type) {
        return type != 1
                && type != 2
                && type != 3;
    }

    private void bindClickListeners(final Contact2 contact) {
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
                if (listener != null) {
                    listener.onLoadEnd(contact);
                    return true;
                }
                return false;
            }
        });
    }

    private void bindCheckClickListeners() {
        // This clears a long-press handler left from an earlier bind in the non-selectable mode,
        // so a checkbox row does not also fire onLoadEnd.
        mRootView.setOnLongClickListener(null);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckToggled();
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has toggled before this runs. With maxSelected 6 and 6 selected, a check
                // is undone and false is reported; an uncheck is reported as is.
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
    }

    /**
     * A row tap is ignored while the box is disabled. Unchecked below the cap flips to checked and
     * reports true; unchecked at the cap stays and reports false; checked flips to unchecked and
     * reports false.
     */
    private void onCheckToggled() {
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
        super.bindContact(dataSource, contact, type);

        hideBottomLine();

        String nickname = contact.getNickname();
        nameText.setText(nickname);

        // The portrait is loaded for every contact with the user loading drawable passed in;
        // unlike loadPortrait this skips the isKindTwo default avatar path.
        RequestLoader2.getInstance().getImageLoader().load(contact.getPortrait(), contact.getNickname(), icon, R.drawable.contacts_public_user_default_loading_ic);

        updateCheckState(contact);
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
        return R.layout.contact_list_contact;
    }


    @Override
    public void handleBottomItem(Object dataSource, int pos) {
        Contact2 contact = (Contact2) dataSource;
        bindBottomItem(contact, pos);
    }

    public void bindBottomItem(Contact2 contact, int pos) {
        showBottomLine();
    }

    /**
     * Both bind entry points cast the item to Contact2 and run bindContactData.
     */
    @Override
    public void handleData(Object dataSource, Object data, int type) {
        bindContactData((ContactDataSource) dataSource, (Contact2) data, type);
    }

    @Override
    public void onPosUpdate(Object... param) {
        // Only the fourth argument is read, as the new checked state; updates with fewer than four
        // arguments are ignored.
        if (param.length >= 4) {
            boolean selected = (Boolean) param[3];
            checkBox.setChecked(selected);
        }
    }

    @Override
    public void bindContact(Object dataSource, Contact2 contact, int type) {
        bindContactData((ContactDataSource) dataSource, contact, type);
    }

}
