/*
 * Declares the callback-based contacts SDK: team loading and management, group members,
 * departments, chatroom users, user search and details, and favorites. Results are delivered
 * through an ApiCallback typed to each result class. Most calls also return a Refreshable handle.
 * A few return void or answer directly, and those give the caller no handle.
 */
package cn.norvavio.work.base.contacts.addressbook.team;

import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FavoriteListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ParentDeptListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserDetailResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.org.DepartmentTreeResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.SelectedIdsResult;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.team.bean.TeamBean;

public interface AddressBookSdk {

    /**
     * Team lookups come in two forms: by key alone here, and by role plus team id in loadTeam and
     * loadTeamInfo.
     */
    Refreshable loadTeamByKey(String teamId, ApiCallback<TeamResult> callback);

    /**
     * states holds state codes and offset/limit page the list; loadTeams takes only a loadMore
     * flag, so its paging position lives in the implementation.
     */
    Refreshable loadTeamsByStats(int[] states, int offset, int limit, ApiCallback<TeamListResult> teamListCallback);

    Refreshable loadTeams(boolean loadMore, ApiCallback<TeamListResult> callback);

    /**
     * setCurrentTeam, checkTeam and removeTeam answer synchronously with no callback, while
     * deleteTeam reports back through one.
     */
    void setCurrentTeam(int type, String teamId);

    boolean checkTeam(int role, String teamId);

    void removeTeam(String teamId);

    Refreshable deleteTeam(String teamId, ApiCallback<ResultBase> callback);

    /**
     * clearAll takes no key, while clearSearch takes one and so can clear a single search.
     */
    void clearAll();

    Refreshable loadTeam(int role, String teamId, ApiCallback<TeamResult> callback);

    Refreshable loadGroupMembers(String groupId, int offset, int limit, ApiCallback<GroupMemberListResult> callback);

    /**
     * The group is identified twice, by the string groupId and the long gid, and the result
     * arrives only through the callback.
     */
    void setStatus(boolean restrict, String groupId, long gid, ApiCallback<StatusResult> callback);

    Refreshable loadParentDepts(String keyword, ApiCallback<ParentDeptListResult> callback);

    Refreshable loadDepartments(String keyword, ApiCallback<DepartmentListResult> callback);

    /**
     * Text-keyed loaders for selections, departments and the department tree each return their own
     * result type through the callback.
     */
    Refreshable loadSelectedIds(String text, ApiCallback<SelectedIdsResult> callback);

    Refreshable loadDepartmentsByKey(String text, ApiCallback<DepartmentListResult> callback);

    Refreshable loadDepartmentTree(String keyword, ApiCallback<DepartmentTreeResult> callback);

    Refreshable searchUsers(String keyword, int offset, int limit, ApiCallback<UserListResult> callback);

    /**
     * Void with a callback: the result arrives only through the callback and there is no
     * Refreshable to keep.
     */
    void loadChatroomUsers(String text, ApiCallback<ChatroomUserListResult> callback);

    void renameTeam(int role, String teamId, ApiCallback<ResultBase> callback);

    void loadTeamInfo(int role, String teamId, ApiCallback<TeamResult> callback);

    /**
     * Every member change passes the from code. addMember takes a whole ServerGroupMember, while
     * the remove calls take a team id and one or many long ids.
     */
    Refreshable addMember(int from, ServerGroupMember member, ApiCallback<ResultBase> callback);

    Refreshable removeMember(int from, String teamId, long id, ApiCallback<ResultBase> callback);

    Refreshable removeMembers(int from, String teamId, long[] ids, ApiCallback<ResultBase> callback);

    /**
     * Filters by an array of role codes and pages by page and size, not by the offset/limit pairs
     * used elsewhere.
     */
    Refreshable searchChatroomUsers(String text, int[] roles, int page, int size, ApiCallback<ChatroomUserListResult> callback);

    /**
     * Saving needs both the ServerGroup and the TeamBean, plus the caller's role.
     */
    Refreshable saveTeam(int role, ServerGroup group, TeamBean teamBean, ApiCallback<ResultBase> callback);

    Refreshable importChatroom(Chatroom chatroom, ApiCallback<ChatroomResult> callback);

    Refreshable searchUsersByName(String name, ApiCallback<UserListResult> callback);

    /**
     * isNameExists answers synchronously, with no callback.
     */
    boolean isNameExists(String name);

    void updateStatus(long userId, boolean isFavorite, ApiCallback<StatusResult> callback);

    /**
     * Page-based counterpart of searchUsers, which uses offset and limit instead.
     */
    Refreshable searchUsersPaged(String keyword, int page, int pageSize, ApiCallback<UserListResult> callback);

    Refreshable loadUserInfo(long userId, ApiCallback<UserDetailResult> callback);

    /**
     * loadUser is void, while loadUserInfo and loadUserDetail return a Refreshable.
     */
    void loadUser(long userId, ApiCallback<UserResult> callback);

    Refreshable loadUserDetail(long userId, ApiCallback<UserDetailResult> callback);

    Refreshable loadFavorites(ApiCallback<FavoriteListResult> callback);

    void clearSearch(String key);

    /**
     * The only lookup here that returns a result object directly instead of through a callback.
     */
    UserResult getUser(long id, String key);
}
