/*
 * Fills one selectable team row in search results from a TeamNode: avatar, name with the match
 * highlighted, and a checkbox driven by NodeListener's selection state. init maps that state onto
 * the checkbox; then two click paths, the whole row and the checkbox itself, toggle it, both keep
 * to getSelectLimit and both report the outcome through onTeamChecked. onPosUpdate sets the
 * checkbox from the fourth update argument without a full rebind.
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
import cn.norvavio.work.base.contacts.addressbook.util.AvatarUrls;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class SearchTeamCheckBoxHolder extends
        ImageSectionItem<ItemListAdapter, TeamNode> {

    private ImageView icon;
    private TextView nameView;
    private View bottomLine;
    private View itemLine;
    private CheckBox checkBox;
    private NodeListener viewHolderListener;

    public SearchTeamCheckBoxHolder(NodeListener viewHolderListener) {
        this.viewHolderListener = viewHolderListener;
    }


    /**
     * Teams already selected are shown checked and locked; others stay clickable and are checked
     * only when isDisabled reports the id. Both queries use the team id as a string.
     */
    private void init(TeamNode item) {
        if (viewHolderListener.isSelected(String.valueOf(item.getTeamId()))) {
            checkBox.setEnabled(false);
            checkBox.setChecked(true);
        } else {
            checkBox.setEnabled(true);
            if (viewHolderListener.isDisabled(String.valueOf(item.getTeamId()))) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }


    @Override
    public void bindViews(View convertView) {
        super.bindViews(convertView);
        icon = (ImageView) convertView
                .findViewById(R.id.contact_base_item_icon);
        nameView = (TextView) convertView
                .findViewById(R.id.contact_base_item_content);
        bottomLine = convertView.findViewById(R.id.line_bottom);
        itemLine = convertView.findViewById(R.id.line_item);
        checkBox = (CheckBox) convertView
                .findViewById(R.id.contact_base_item_label_check_box);
    }

    /**
     * Compares getSelectedCount() plus one against getSelectLimit(). With 5 and 5 the toast shows
     * and true is returned; with 4 and 5 it returns false.
     */
    protected boolean checkSelectLimit() {
        int count = viewHolderListener.getSelectedCount();
        int limit = viewHolderListener.getSelectLimit();
        // selecting one more would exceed the limit: show a hint
        if (count + 1 > limit) {
            String textStr = BaseApplication.getInstance().getResources().getString(R.string.contact_select_limit_tips);
            ToastUtil.showToastString(BaseApplication.getInstance(), String.format(textStr, limit));
            return true;
        }
        return false;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_contact_checkbox;
    }

    @Override
    public void handleData(ItemListAdapter adapter, final TeamNode item, int position) {
        // teamId holds the avatar URL to load: the node's own avatar, or the AvatarUrls default
        // picked by isDiscussion when that is empty.
        String teamId = item.getAvatar();
        if (TextUtils.isEmpty(teamId)) {
            teamId = AvatarUrls.getAvatarUrl(item.isDiscussion());
        } else {
            teamId = item.getAvatar();
        }
        AvatarLoader.loadUrl(icon, teamId, -1);

        // An empty name leaves nameView with whatever the previous bind set.
        if (!TextUtils.isEmpty(item.getName())) {
            String matchStr = item.getMatchStr();
            String name = item.getName();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(matchStr)) {
                SearchDataManager.highlightText(matchStr, name, nameView);
            } else {
                nameView.setText(item.getName());
            }
        }
        // Runs after text and icon, so the checkbox reflects the listener's selection state at
        // bind time.
        init(item);
        // Row clicks toggle the checkbox by hand, since the row itself is not the checkbox.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled checkbox, set by init for already selected teams, makes the row do
                // nothing.
                if (!checkBox.isEnabled()) {
                    return;
                }
                boolean checked = checkBox.isChecked();
                if (!checked) {
                    // Checking needs room under the limit: with 4 of 5 selected it checks; with 5
                    // of 5 checkSelectLimit shows the toast, the box stays unchecked and
                    // onTeamChecked still fires with false.
                    if (viewHolderListener.getSelectedCount() < viewHolderListener.getSelectLimit()) {
                        checkBox.setChecked(true);
                        checked = true;
                    } else {
                        checkSelectLimit();
                    }
                } else {
                    checkBox.setChecked(false);
                    checked = false;
                }
                viewHolderListener.onTeamChecked(checked, item);
            }
        });
        // A CheckBox toggles itself before its click listener runs, so isChecked already holds the
        // new state here.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = checkBox.isChecked();
                if (checked) {
                    // A newly checked box is reverted when the limit is reached, and the listener
                    // is told false.
                    if (checkSelectLimit()) {
                        checkBox.setChecked(false);
                        checked = false;
                    }
                }
                viewHolderListener.onTeamChecked(checked, item);
            }
        });
    }

    @Override
    public void onPosUpdate(Object... args) {
        // Only updates with at least four arguments carry a checked flag, read from the fourth as
        // a Boolean.
        if (args.length >= 4) {
            boolean checked = (Boolean) args[3];
            checkBox.setChecked(checked);
        }
    }
}
