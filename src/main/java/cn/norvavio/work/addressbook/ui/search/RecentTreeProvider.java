/*
 * Adds a recent-contacts group after the base root groups, and builds the department-member title
 * with a type number.
 */
package cn.norvavio.work.addressbook.ui.search;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.LabelNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.ArrayList;
import java.util.List;

public class RecentTreeProvider extends ContactTreeProvider {

    public RecentTreeProvider() {
    }

    /**
     * With discussions disabled the result is exactly the base groups. Otherwise the recent group,
     * if there is one, is appended after the base adapter, with a spacer at index 0 and the
     * recent-people title at index 1: recents [A, B] become [spacer, title, A, B].
     */
    @Override
    protected List<DataSource> buildRootGroups() {
        if (!CompanySettingsUtils.getInstance().isDiscussionEnabled()) {
            return super.buildRootGroups();
        }

        List<DataSource> groups = super.buildRootGroups();
        SearchResultAdapter recentGroup = RecentContactsHelper.buildRecentGroup();
        if (recentGroup != null) {
            // Both header inserts go into the list from getItems, which is then set back on the
            // adapter, so every contact shifts down by two places.
            List<AddressBookNode> tempNodes = recentGroup.getItems();
            tempNodes.add(0, new LabelNode(102));

            LabelNode totalNum = new LabelNode();
            totalNum.setName(BaseApplication.getInstance().getResources().getString(R.string.contact_recent_people));
            tempNodes.add(1, totalNum);

            recentGroup.setItems(tempNodes);

            groups.add(recentGroup);
        }

        return groups;
    }

    /**
     * Same as the base version except that the title node is created with type 114, like the title
     * in searchItems.
     */
    @Override
    public DataSource createUserItem(List<UserNode> users) {
        //构造成人员数据
        List<AddressBookNode> tempNodes = new ArrayList<>();
        if (users != null && !users.isEmpty()) {
            tempNodes.add(new LabelNode(102));

            LabelNode titleNode = new LabelNode(114);
            titleNode.setName(BaseApplication.getInstance().getString(R.string.contact_department_member));
            tempNodes.add(titleNode);

            tempNodes.addAll(AddressBookConverter.filterVisibleUsers(users));
        }
        return new SearchResultAdapter(tempNodes);
    }
}
