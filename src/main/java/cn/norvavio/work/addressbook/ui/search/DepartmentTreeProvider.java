/*
 * Reuses RecentTreeProvider, recent-contact root group included, and changes only how the
 * department-member section is built.
 */
package cn.norvavio.work.addressbook.ui.search;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.LabelNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.ArrayList;
import java.util.List;

public class DepartmentTreeProvider extends RecentTreeProvider {
    /**
     * Differs from the RecentTreeProvider version only in that the title LabelNode is built
     * without a type number; null or empty input still gives an empty adapter, and otherwise the
     * order is spacer, title, visible users.
     */
    @Override
    public DataSource createUserItem(List<UserNode> users) {
        //构造成人员数据
        List<AddressBookNode> tempNodes = new ArrayList<>();
        LabelNode tips;
        if (users != null && !users.isEmpty()) {
            tempNodes.add(new LabelNode(102));
            tips = new LabelNode();
            tips.setName(BaseApplication.getInstance().getString(R.string.contact_department_member));
            tempNodes.add(tips);
            tempNodes.addAll(AddressBookConverter.filterVisibleUsers(users));
        }
        return new SearchResultAdapter(tempNodes);
    }
}
