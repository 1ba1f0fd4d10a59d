/*
 * Builds the address-book search screen's list sections as SearchResultAdapter data sources, each
 * wrapping an ordered list of AddressBookNode entries. Most methods are synchronous factories:
 * they take users, departments, teams or chatroom members that are already loaded, and usually put
 * a spacer LabelNode and a localized title before the real entries. createSearcher is the
 * asynchronous path: it cancels queued loader requests through clear(), then hands favorites to
 * the SearchCallback once the repository answers. setCallback pushes the root entry groups to the
 * callback straight away. Subclasses change the root groups and the user section by overriding
 * buildRootGroups and createUserItem.
 */
package cn.norvavio.work.addressbook.ui.search;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FavoriteListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.LabelNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TreeNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;
import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.team.bean.TeamBean;

import java.util.ArrayList;
import java.util.List;

public class ContactTreeProvider implements ItemProvider {

    public ContactTreeProvider() {
    }

    /**
     * Delivers on the caller's thread before returning, with no request made; a subclass override
     * of buildRootGroups changes what arrives here.
     */
    @Override
    public void setCallback(final SearchCallback callback) {
        callback.onResults(buildRootGroups());
    }

    /**
     * Returns a list with exactly one adapter holding two to four entry nodes, in the order
     * structure, team, discussion, favorite; structure and discussion appear only when the
     * matching company setting is on, so with both off the adapter holds just team and favorite.
     */
    protected List<DataSource> buildRootGroups() {
        List<DataSource> groups = new ArrayList<>();
        List<AddressBookNode> tempNodes = new ArrayList<>();
        // One variable is reused for every entry; each node is added to the list before the
        // variable is reassigned, so the list keeps all of them.
        TreeNode node;
        if (CompanySettingsUtils.getInstance().isStructureEnabled()) {
            //组织架构
            node = new TreeNode(110, R.string.structure, R.drawable.contact_structure_ic);
            node.setTag("structure");
            tempNodes.add(node);
        }

        //我的团队
        node = new TreeNode(111, R.string.team, R.drawable.contact_multi_sessions_ic);
        node.setTag("team");
        tempNodes.add(node);

        //我的讨论组
        if (CompanySettingsUtils.getInstance().isDiscussionEnabled()) {
            node = new TreeNode(112, R.string.discussion, R.drawable.contact_discussion_ic);
            node.setTag("discussion");
            tempNodes.add(node);
        }

        //标记联系人
        node = new TreeNode(113, R.string.marked, R.drawable.contact_marked_contact_ic);
        node.setTag("favorite");
        tempNodes.add(node);

        SearchResultAdapter adapter = new SearchResultAdapter(tempNodes);
        groups.add(adapter);

        return groups;
    }

    /**
     * Returns null, not an empty list, when the result is missing, unsuccessful or has no member
     * list, so callers must check for null. Otherwise the single adapter holds a spacer, a title
     * carrying id, then the converted members: three members give five nodes.
     */
    @Override
    public List<DataSource> searchItems(String id, boolean isDiscussion, ChatroomUserListResult result) {
        List<DataSource> dataSources = null;
        if (result != null && result.isSuccess() && result.getChatroomUsers() != null) {
            dataSources = new ArrayList<>();
            List<ChatroomUser> users = result.getChatroomUsers();
            List<AddressBookNode> userNodes = new ArrayList<>();
            List<AddressBookNode> tempNodes = new ArrayList<>();

            LabelNode labelNode = new LabelNode(102);
            LabelNode titleNode = new LabelNode(114);
            if (isDiscussion) {
                titleNode.setName(BaseApplication.getInstance().getString(R.string.discussion_member));
            } else {
                titleNode.setName(BaseApplication.getInstance().getString(R.string.team_member));
            }
            // The same id goes to the title node here and to the adapter filter below.
            titleNode.setTeamDepartmentId(id);
            tempNodes.add(labelNode);
            tempNodes.add(titleNode);

            // The empty list created above is replaced by the converter's list, which is the only
            // one used.
            userNodes = AddressBookConverter.toUserNodesFromChatroom(users);
            tempNodes.addAll(userNodes);
            SearchResultAdapter adapter = new SearchResultAdapter(tempNodes);
            adapter.setFilter(id);
            dataSources.add(adapter);
        }

        return dataSources;
    }

    /**
     * Never returns null: null teams, or a null list from the converter, give an empty list;
     * otherwise one adapter wraps the converted nodes with no header, and isDiscussion is only
     * passed through to the converter.
     */
    @Override
    public List<DataSource> createTeamItems(boolean isDiscussion, List<TeamBean> teams) {
        List<DataSource> dataSources = new ArrayList<>();
        if (teams != null) {
            List<AddressBookNode> teamNodes = AddressBookConverter.toTeamNodes(teams, isDiscussion);
            if (teamNodes != null) {
                SearchResultAdapter teamAdapter = new SearchResultAdapter(teamNodes);
                dataSources.add(teamAdapter);
            }
        }
        return dataSources;
    }

    @Override
    public Refreshable createSearcher(final SearchCallback callback) {
        // Cancels queued requests tagged UiDataLoader before the new favorites load is started.
        clear();
        // The Refreshable is whatever the repository's favorites call returns; the data itself
        // arrives later through the ApiCallback.
        return AddressBookRepository.getInstance().getService().loadFavorites(new ApiCallback<FavoriteListResult>() {
            @Override
            public void onSuccess(FavoriteListResult result) {
                // A null or unsuccessful result is turned into onError(null), so the callback gets
                // no message in that case.
                if (result != null && result.isSuccess()) {
                    List<TeamNode> teamNodes = result.getTeamNodes();
                    List<UserNode> userNodes = result.getUserNodes();

                    List<DataSource> datasources = new ArrayList<>();
                    List<AddressBookNode> tempNodes = new ArrayList<>();

                    // Teams are placed before users in the single favorites adapter; null and
                    // empty lists are skipped alike.
                    if (teamNodes != null && !teamNodes.isEmpty()) {
                        tempNodes.addAll(teamNodes);
                    }

                    if (userNodes != null && !userNodes.isEmpty()) {
                        tempNodes.addAll(userNodes);
                    }

                    // With no favorites at all, onResults still fires, with an empty list rather
                    // than an empty adapter.
                    if (!tempNodes.isEmpty()) {
                        datasources.add(new SearchResultAdapter(tempNodes));
                    }
                    callback.onResults(datasources);
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Returns an empty adapter for null or empty input; otherwise a spacer, an untyped
     * department-member title, then only the users the converter keeps as visible.
     */
    @Override
    public DataSource createUserItem(List<UserNode> users) {
        //构造成人员数据
        List<AddressBookNode> tempNodes = new ArrayList<>();
        if (users != null && !users.isEmpty()) {
            tempNodes.add(new LabelNode(102));
            LabelNode titleNode = new LabelNode();
            titleNode.setName(BaseApplication.getInstance().getString(R.string.contact_department_member));
            tempNodes.add(titleNode);

            tempNodes.addAll(AddressBookConverter.filterVisibleUsers(users));
        }
        return new SearchResultAdapter(tempNodes);
    }

    /**
     * Cancellation goes by the UiDataLoader tag; createSearcher calls this before each favorites
     * load.
     */
    @Override
    public void clear() {
        // 清除正在取数据的请求队列
        RequestLoader2.getInstance().cancelByTag("UiDataLoader");
    }

    /**
     * Same shape as createUserItem: an empty adapter for null or empty input, else a spacer, the
     * sub-department title, then every department with no filtering.
     */
    @Override
    public DataSource createDepartmentItem(List<DepartmentNode> departments) {
        //构造成部门数据
        List<AddressBookNode> tempNodes = new ArrayList<>();
        LabelNode tips;
        if (departments != null && !departments.isEmpty()) {
            tempNodes.add(new LabelNode(102));
            tips = new LabelNode();
            tips.setName(BaseApplication.getInstance().getString(R.string.contact_sub_department));
            tempNodes.add(tips);

            tempNodes.addAll(departments);
        }
        return new SearchResultAdapter(tempNodes);
    }

    /**
     * No header nodes and no empty check; a null list from the visibility filter yields an empty
     * adapter.
     */
    @Override
    public DataSource createUserSection(List<UserNode> users) {
        List<AddressBookNode> tempNodes = new ArrayList<>();
        List<UserNode> finalNodes = AddressBookConverter.filterVisibleUsers(users);
        if (finalNodes != null) {
            tempNodes.addAll(finalNodes);
        }
        return new SearchResultAdapter(tempNodes);
    }
}
