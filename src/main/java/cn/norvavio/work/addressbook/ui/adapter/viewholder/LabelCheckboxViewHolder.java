/*
 * Section label row with a select-all checkbox for one group of search results. On each bind, init
 * decides whether the box is locked as checked, hidden because the group is too large, or live. A
 * live box shows whether every enabled id in the adapter is selected. Tapping the box or its
 * parent reports the adapter's filter, and the entries after the first two rows, to the
 * ViewHolderListener. onPosUpdate resyncs the box when selection events arrive.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.LabelNode;
import cn.norvavio.work.base.stats.EventTracker;

import java.util.List;

@NeededForReflection
public class LabelCheckboxViewHolder extends BaseAddressbookViewHolder<SearchResultAdapter, LabelNode> {
    /**
     * Set to true while init or onPosUpdate changes the box in code, and back to false afterwards.
     */
    private boolean isInit = true;
    private TextView label;
    private CheckBox checkBox;
    private View checkBoxParent;
    /**
     * Limit on the entries counted after the first two rows. getCount() of 102 gives 100, which is
     * over 99, so the box is hidden; 101 gives 99, so it stays visible.
     */
    private final static int MAX_SELECT_LIMIT = 99;

    public LabelCheckboxViewHolder(ViewHolderListener listener) {
        super(listener);
    }


    /**
     * Returns true when every item with a non-empty id is disabled or selected. Items without an
     * id are skipped, and a null or empty list gives false. Example: ids a (disabled), b
     * (selected) and one empty id give true; adding an unselected c gives false.
     */
    private boolean checkItemIsSelectedAll(SearchResultAdapter adapter) {
        List<AddressBookNode> list = adapter.getItems();
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (AddressBookNode node : list) {
            String id = node.getStringId();
            if (!TextUtils.isEmpty(id)) {
                if (viewHolderListener.isIdDisabled(id)) {
                    continue;
                }
                if (viewHolderListener.isIdSelected(id)) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same test as checkItemIsSelectedAll; onPosUpdate uses it to resync after a
     * selection change.
     */
    private boolean checkItemSelected(SearchResultAdapter adapter) {
        List<AddressBookNode> list = adapter.getItems();
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (AddressBookNode node : list) {
            String id = node.getStringId();
            if (!TextUtils.isEmpty(id)) {
                if (viewHolderListener.isIdDisabled(id)) {
                    continue;
                }
                if (viewHolderListener.isIdSelected(id)) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    private void init(SearchResultAdapter adapter) {
        // With exactly three items there is one entry after the first two rows. If that entry at
        // index 2 is already selected, the box is locked as checked and the parent tap is removed.
        // Short-circuiting keeps get(2) from running on smaller lists.
        if (adapter.getItems().size() == 3
                && this.viewHolderListener.isIdSelected(((AddressBookNode) adapter.getItems().get(2)).getStringId())) {
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
            checkBoxParent.setOnClickListener(null);
        } else {
            if (adapter.getCount() - 2> MAX_SELECT_LIMIT) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
            String str = this.viewHolderListener.getSearchText();
            // When the listener's search text equals this adapter's filter, which onSelectAll
            // reports as a checked id, the box is also locked as checked.
            if (!TextUtils.isEmpty(str)
                    && str.equals(adapter.getFilter())) {
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
                checkBoxParent.setOnClickListener(null);
            } else {
                this.isInit = true;
                checkBox.setEnabled(true);
                if (checkItemIsSelectedAll(adapter)) {//所有item都被选中
                    // Removing any checked-change listener first keeps this setChecked(true) from
                    // firing one.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                this.isInit = false;
                // Click listeners are attached only in this live branch, after the box state has
                // been restored for the current adapter.
                setCheckListener(adapter);
            }
        }
    }

    /**
     * Reports the filter as the checked id first. When the adapter has more than two items, it
     * also passes the entries from index 2 to the end, together with getExtraCount(), to
     * updateSelection and logs a select-all event. Example: 5 items pass indices 2 to 4, which is
     * three entries.
     */
    private void onSelectAll(boolean isChecked, SearchResultAdapter adapter) {
        this.viewHolderListener.onIdChecked(isChecked, adapter.getFilter());
        if (adapter.getItems().size() > 2) {
            this.viewHolderListener.updateSelection(adapter.getExtraCount(), adapter.getItems().subList(2, adapter.getItems().size()), isChecked);
            EventTracker.track(new String[]{"contacts_select_all"});
        }
    }

    private void setCheckListener(final SearchResultAdapter adapter) {
        // A direct tap has already toggled the box, so its new checked state is the one reported.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAll(checkBox.isChecked(), adapter);
            }
        });
        checkBoxParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the surrounding area does not toggle the box, so the box is flipped
                // here and the flipped value is reported.
                boolean isChecked = checkBox.isChecked();
                checkBox.setChecked(!isChecked);
                onSelectAll(!isChecked, adapter);
            }
        });
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        label = view.findViewById(R.id.contact_base_item_label);
        checkBox = view.findViewById(R.id.contact_base_item_label_check_box);
        checkBoxParent = view.findViewById(R.id.checkbox_parent);
        setChildViewAlpha(view);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_checkbox_label;
    }

    @Override
    public void handleData(SearchResultAdapter adapter, LabelNode item, int position) {
        super.handleData(adapter, item, position);
        label.setText(item.getName());
        // init runs on every bind, after the label text is set, because the box state depends on
        // the adapter's current selection.
        init(adapter);
    }

    @Override
    public void onPosUpdate(Object... vs) {
        // Needs an int event code at index 3. Code 102 reads the adapter from index 4 and rechecks
        // whether all enabled ids are selected; code 101 unchecks the box. A failed cast or index,
        // such as code 102 with only four arguments, is caught and printed.
        if (vs.length >= 4) {
            try {
                int eventType = (int) vs[3];
                if (eventType == 102) {
                    SearchResultAdapter adapter = (SearchResultAdapter) vs[4];
                    isInit = true;
                    if (checkItemSelected(adapter)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    isInit = false;
                } else if (eventType == 101) {
                    checkBox.setChecked(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
