/*
 * Row holder for a selectable contact with a checkbox. handleData loads the avatar and name, then
 * init uses the host's selected and disabled sets to decide whether the row is locked. Only an
 * unlocked row gets click handlers, which check or uncheck under the selection cap and report
 * through onItemChecked. onPosUpdate applies check changes pushed by the adapter, either to every
 * row or to the one whose stored id matches. onViewAttachedToWindow reruns init to pick up
 * selection changes made while the row was detached.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;

@NeededForReflection
public class ContactCheckBoxViewHolder extends BaseAddressbookViewHolder<SearchResultAdapter, AddressBookNode> {
    private static final int MAX_SELECT_SIZE = 6;

    private CheckBox checkBox;
    /**
     * String id of the bound contact, set by init and compared against by onPosUpdate.
     */
    private String id;
    /**
     * False when init found the contact already selected; handleData reads it to decide whether
     * click handlers are installed.
     */
    private boolean isEnable = true;

    public ContactCheckBoxViewHolder(ViewHolderListener listener) {
        super(listener);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        icon = (ImageView) view.findViewById(R.id.contact_base_item_icon);
        name = (TextView) view.findViewById(R.id.contact_base_item_content);
        bottomLine = view.findViewById(R.id.line_bottom);
        itemLine = view.findViewById(R.id.line_item);
        checkBox = (CheckBox) view.findViewById(R.id.contact_base_item_label_check_box);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_contact_checkbox;
    }

    @Override
    public void handleData(SearchResultAdapter section, final AddressBookNode contact, final int position) {
        // A local Uri takes precedence over the avatar URL; both paths use the same placeholder.
        if (contact.getUri() != null) {
            glideSetIcon(contact.getUri(), R.drawable.contacts_public_user_default_loading_ic);
        } else {
            glideSetIcon(contact.getAvatar(), R.drawable.contacts_public_user_default_loading_ic);
        }

        if (!TextUtils.isEmpty(contact.getName())) {
            name.setText(contact.getName());
        }
        // Must run before the isEnable test below, because init sets isEnable for this contact.
        init(contact);


        final SearchResultAdapter searchResultAdapter = section;
        if (isEnable) {
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A root click flips the box itself. An unchecked row is checked only while
                    // below the cap. With 3 selected and a limit of 3, the box stays unchecked,
                    // checkSelectLimit shows the toast, and onItemChecked still fires with false.
                    boolean isCheck = checkBox.isChecked();
                    if (!isCheck) {
                        if (viewHolderListener.getSelectedCount() < viewHolderListener.getSelectLimit()) {
                            isCheck = true;
                            checkBox.setChecked(isCheck);
                        } else {
                            checkSelectLimit();
                        }
                    } else {
                        isCheck = false;
                        checkBox.setChecked(isCheck);
                    }
                    viewHolderListener.onItemChecked(searchResultAdapter, isCheck, contact);
                }
            });
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time this runs, CompoundButton has already toggled the box, so
                    // isChecked is the new state. A new check that would pass the cap is reverted
                    // before it is reported.
                    boolean isCheck = checkBox.isChecked();
                    if (isCheck) {
                        if (checkSelectLimit()) {
                            isCheck = false;
                            checkBox.setChecked(false);
                        }
                    }
                    viewHolderListener.onItemChecked(searchResultAdapter, isCheck, contact);
                }
            });
        } else {
            mRootView.setOnClickListener(null);
            checkBox.setOnClickListener(null);
        }
    }

    @Override
    public void onPosUpdate(Object... args) {
        // Index 3 holds the update type, index 4 the checked flag, and index 5 the target id for
        // type 101; shorter arrays are ignored.
        if (args.length >= 5) {
            int updateType = (int) args[3];
            // Type 100 applies to every bound row, but a row locked by init keeps its disabled,
            // checked box.
            if (updateType == 100) {
                boolean isChecked = (boolean) args[4];
                if (checkBox.isEnabled()) {
                    checkBox.setChecked(isChecked);
                }
            } else if (updateType == 101 && args.length >= 6) {
                String updateId = (String) args[5];
                boolean isChecked = (boolean) args[4];
                // Type 101 changes only the row whose stored id equals the given one; updateId
                // must be non-null.
                if (updateId.equals(id)) {
                    checkBox.setChecked(isChecked);
                }
            }
        }

    }

    @Override
    @SuppressLint("LongLogTag")
    public void onViewAttachedToWindow(SearchResultAdapter section, AddressBookNode contact, int pos) {
        Log.d("ContactCheckBoxViewHolder", "item:" + contact.getName() + " |pos:" + pos + " onViewAttachedToWindow");
        // A recycled row can reattach after the host's selection changed, so the locked state is
        // recomputed here.
        init(contact);
        // Only locking is handled here; handlers set by handleData stay in place for rows that
        // remain enabled.
        if (!isEnable) {
            mRootView.setOnClickListener(null);
            checkBox.setOnClickListener(null);
        }
    }


    private void init(AddressBookNode contact) {
        id = contact.getStringId();
        // The lookup uses the numeric id as text, while the stored id comes from getStringId.
        if (viewHolderListener.isIdSelected(String.valueOf(contact.getId()))) {
            // An already selected contact is shown checked and disabled, and isEnable false keeps
            // handleData from wiring clicks.
            checkBox.setEnabled(false);
            checkBox.setChecked(true);
            isEnable = false;
        } else {
            checkBox.setEnabled(true);
            mRootView.setClickable(true);
            // A disabled id only pre-checks the box; the box stays enabled and the row stays
            // clickable.
            if (viewHolderListener.isIdDisabled(String.valueOf(contact.getId()))) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            isEnable = true;
        }
    }
}
