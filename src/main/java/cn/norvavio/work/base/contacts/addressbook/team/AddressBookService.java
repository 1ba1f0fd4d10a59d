package cn.norvavio.work.base.contacts.addressbook.team;

import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FavoriteListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ParentDeptListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserDetailResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.DepartmentChangeResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.SelectedIdsResult;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.team.bean.TeamBean;

/**
 * The address book's service: favourites, users, departments, teams and chat rooms, each call run
 * as a task with its answer handed to the callback. AddressbookServiceImpl implements it and
 * AddressbookEngine installs it in AddressBookRepository.
 */
public interface AddressBookService {

    Refreshable loadFavorites(ApiCallback<FavoriteListResult> callback);

    Refreshable fetchFirstUserPage(String id, ApiCallback<UserListResult> callback);

    Refreshable loadDetail(long id, ApiCallback<UserDetailResult> callback);

    Refreshable loadRemoteDetail(long id, ApiCallback<UserDetailResult> callback);

    void toggleFavorite(long id, boolean isAdd, ApiCallback<StatusResult> callback);

    void addFavorite(boolean isUser, String name, long id, ApiCallback<StatusResult> callback);

    void loadUser(long id, ApiCallback<UserResult> callback);

    Refreshable countDepartmentMembers(String id, ApiCallback<SelectedIdsResult> callback);

    Refreshable fetchUser(String id, ApiCallback<ResultBase> callback);

    void fetchResult(int mode, String key, ApiCallback<ResultBase> callback);

    UserResult searchUser(long userId, String key);

    Refreshable fetchUserList(String id, int mode, int page, ApiCallback<UserListResult> callback);

    Refreshable queryTeamRange(int[] userId, int max, int min, ApiCallback<TeamListResult> callback);

    Refreshable queryLocalTeams(boolean calculateCount, ApiCallback<TeamListResult> callback);

    Refreshable updateTeamGroup(int mode, ServerGroup teamGroup, TeamBean teamInfo, ApiCallback<ResultBase> callback);

    Refreshable syncDepartments(String userId, ApiCallback<DepartmentChangeResult> callback);

    Refreshable loadNetUsers(String deptId, int offset, int limit, ApiCallback<UserListResult> callback);

    Refreshable loadLocalDepartments(String deptId, ApiCallback<DepartmentListResult> callback);

    Refreshable refreshDepartments(String parentId, ApiCallback<DepartmentListResult> callback);

    Refreshable fetchMember(String id, ApiCallback<ParentDeptListResult> callback);

    Refreshable loadChatroomTeam(Chatroom teamId, ApiCallback<ChatroomResult> callback);

    void removeTeamCache(int id, String method);

    boolean isTeamRunning(int uid, String method);

    void addTeamCallback(int mode, String name, ApiCallback<TeamResult> callback);

    void addChatroomCallback(String key, ApiCallback<ChatroomUserListResult> callback);

    Refreshable operateGroupMember(int mode, String id, long uid, ApiCallback<ResultBase> callback);

    Refreshable queryGroupMembers(String method, int start, int count, ApiCallback<GroupMemberListResult> callback);

    Refreshable queryTeamInfo(int mode, String method, ApiCallback<TeamResult> callback);

    void removeCacheEntry(String method);

    Refreshable queryChatroomMembers(String teamId, int[] uid, int max, int min, ApiCallback<ChatroomUserListResult> callback);

    Refreshable queryCachedTeam(String id, ApiCallback<TeamResult> callback);

    boolean isChatroomSyncing(String name);

    Refreshable operateGroupMembers(int mode, String id, long[] uid, ApiCallback<ResultBase> callback);

    Refreshable updateGroupMember(int mode, ServerGroupMember member, ApiCallback<ResultBase> callback);

    void resetCache();

    void syncDeptUsers(String id);
}
