/*
 * Declares what a search item provider supplies: a Refreshable searcher that reports to a
 * SearchCallback, and the conversion of team beans, user nodes, department nodes and keyword
 * matches from a ChatroomUserListResult into adapter DataSource items, plus a clear step.
 * ProviderHolder creates the implementation in use.
 */
package cn.norvavio.work.addressbook.ui.search;

import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.impub.team.bean.TeamBean;

import java.util.List;

public interface ItemProvider {

    Refreshable createSearcher(SearchCallback callback);

    void setCallback(SearchCallback callback);

    List<DataSource> createTeamItems(boolean hasNext, List<TeamBean> teamBeanList);

    List<DataSource> searchItems(String keyword, boolean searchByEmail, ChatroomUserListResult container);

    DataSource createUserSection(List<UserNode> items);

    DataSource createUserItem(List<UserNode> items);

    DataSource createDepartmentItem(List<DepartmentNode> items);

    void clear();

}
