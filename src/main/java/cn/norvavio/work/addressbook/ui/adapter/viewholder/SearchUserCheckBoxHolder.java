/*
 * Renders a selectable user row in search results: avatar, a name with the search match
 * highlighted, and a checkbox. bindViews caches the views. handleData fills them, sets the
 * checkbox from the listener's disabled and selected state through init, and installs two click
 * handlers. Both handlers apply the listener's selection limit before they report the change
 * through onContactChecked. onPosUpdate lets the adapter push a new checked state into a bound row
 * without a full rebind.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.NodeListener;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarLoader;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchUserNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class SearchUserCheckBoxHolder extends ImageSectionItem<ItemListAdapter, SearchUserNode> {
    protected NodeListener viewHolderListener;
    protected ImageView icon;
    protected TextView name;
    protected View bottomLine;
    protected View itemLine;
    private CheckBox checkBox;

    public SearchUserCheckBoxHolder(NodeListener viewHolderListener) {
        this.viewHolderListener = viewHolderListener;
    }

    /**
     * Ids are compared as the string form of node.getId(). A disabled id is shown checked and
     * locked; otherwise the box mirrors the listener's selected set. Every branch sets both the
     * enabled and the checked state, which matters because one holder is reused for many nodes.
     */
    private void init(AddressBookNode node) {
        if (viewHolderListener.isDisabled(String.valueOf(node.getId()))) {
            checkBox.setEnabled(false);
            checkBox.setChecked(true);
        } else {
            checkBox.setEnabled(true);
            if (viewHolderListener.isSelected(String.valueOf(node.getId()))) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    private void setIcon(String avatarUrl, int defaultAvatarRes) {
        AvatarLoader.loadUrl(icon, avatarUrl, defaultAvatarRes);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        icon = (ImageView) root.findViewById(R.id.contact_base_item_icon);
        name = (TextView) root.findViewById(R.id.contact_base_item_content);
        bottomLine = root.findViewById(R.id.line_bottom);
        itemLine = root.findViewById(R.id.line_item);
        checkBox = (CheckBox) root.findViewById(R.id.contact_base_item_label_check_box);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_contact_checkbox;
    }


    /**
     * Returns true and shows a toast naming the limit when one more selection would pass it. For
     * example, with 5 selected and a limit of 5, 6 > 5 gives true. The checkbox itself is not
     * changed here.
     */
    protected boolean checkSelectLimit() {
        if (viewHolderListener.getSelectedCount() + 1 > viewHolderListener.getSelectLimit()) {
            String limitTipsStr = BaseApplication.getInstance().getResources().getString(R.string.contact_select_limit_tips);
            ToastUtil.showToastString(BaseApplication.getInstance(), String.format(limitTipsStr, viewHolderListener.getSelectLimit()));
            return true;
        }
        return false;
    }


    @Override
    public void handleData(ItemListAdapter adapter, final SearchUserNode node, int position) {
        setIcon(((SearchUserNode) node).getAvatar(), R.drawable.contacts_public_user_default_loading_ic);
        // With an empty real name the name view is not written in this bind.
        if (!TextUtils.isEmpty(node.getRealName())) {
            String userName = ((SearchUserNode) node).getRealName();
            String mMatchText = ((SearchUserNode) node).getMatchStr();
            if (!TextUtils.isEmpty(mMatchText) && !TextUtils.isEmpty(userName)) {
                SearchDataManager.highlightText(mMatchText, userName, name);
            } else {
                name.setText(userName);
            }
        }
        init(node);

        // A row tap toggles the box in code. A box that is not enabled ignores the tap. Checking
        // is allowed only while the selected count is below the limit. At the limit
        // checkSelectLimit only shows the toast, check stays false, and onContactChecked is still
        // called with false.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBox.isEnabled()) {
                    return;
                }
                boolean check = checkBox.isChecked();
                if (!check) {
                    if (viewHolderListener.getSelectedCount() < viewHolderListener.getSelectLimit()) {
                        check = true;
                        checkBox.setChecked(true);
                    } else {
                        checkSelectLimit();
                    }
                } else {
                    check = false;
                    checkBox.setChecked(false);
                }
                viewHolderListener.onContactChecked(check, node);
            }
        });

        // By the time this runs, a direct tap has already flipped the box, so the new state is
        // read. If checking would pass the limit (selectedCount + 1 > limit), the box is set back
        // to unchecked before the listener is told.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = checkBox.isChecked();
                if (isChecked) {
                    boolean result = checkSelectLimit();
                    if (result) {
                        isChecked = false;
                        checkBox.setChecked(false);
                    }
                }
                viewHolderListener.onContactChecked(isChecked, node);
            }
        });
    }


    /**
     * Only the fourth payload is read, as a Boolean checked state. Payload arrays with fewer than
     * four entries leave the box unchanged.
     */
    @Override
    public void onPosUpdate(Object... payloads) {
        if (payloads.length >= 4) {
            boolean checked = (Boolean) payloads[3];
            checkBox.setChecked(checked);
        }
    }
}
