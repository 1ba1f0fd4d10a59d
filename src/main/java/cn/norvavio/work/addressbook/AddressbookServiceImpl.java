/*
 * Implements AddressBookService by building one task object per call and passing it to one of
 * TaskFactory's execute methods, which mostly return a Refreshable handle. Every task shares three
 * collaborators taken from singletons in the constructor: the address-book API client, the group
 * API and the cache manager. Team-info and chatroom-member tasks are stored in CacheManager before
 * they run. Later callers can then ask whether one is still running and attach more callbacks
 * instead of starting a second request. searchUser is the one call that runs synchronously and
 * returns its result directly.
 */
package cn.norvavio.work.addressbook;

import cn.norvavio.work.addressbook.task2.CacheResetTask;
import cn.norvavio.work.addressbook.task2.FavoriteListTask;
import cn.norvavio.work.addressbook.task2.FetchListTask;
import cn.norvavio.work.addressbook.task2.FetchMemberTask;
import cn.norvavio.work.addressbook.task2.FetchResultTask;
import cn.norvavio.work.addressbook.task2.FetchUserTask;
import cn.norvavio.work.addressbook.task2.LoadUserDetailTask;
import cn.norvavio.work.addressbook.task2.LoadUserTask;
import cn.norvavio.work.addressbook.task2.SearchTask;
import cn.norvavio.work.addressbook.task2.SearchUserTask;
import cn.norvavio.work.addressbook.task2.ToggleFavoriteTask;
import cn.norvavio.work.addressbook.task2.UserDetailSyncTask;
import cn.norvavio.work.addressbook.sync.DepartmentRefreshProcess;
import cn.norvavio.work.addressbook.sync.DepartmentSyncProcess;
import cn.norvavio.work.addressbook.sync.DeptUserSyncTask;
import cn.norvavio.work.addressbook.sync.LocalDepartmentLoadProcess;
import cn.norvavio.work.addressbook.sync.LocalUserLoadProcess;
import cn.norvavio.work.addressbook.sync.MemberCountProcess;
import cn.norvavio.work.addressbook.sync.NetUserLoadProcess;
import cn.norvavio.work.addressbook.task3.CacheManager;
import cn.norvavio.work.addressbook.task3.CachedTeamTask;
import cn.norvavio.work.addressbook.task3.ChatroomMembersTask;
import cn.norvavio.work.addressbook.task3.ChatroomTeamTask;
import cn.norvavio.work.addressbook.task3.GroupMemberTask;
import cn.norvavio.work.addressbook.task3.GroupMembersTask;
import cn.norvavio.work.addressbook.task3.GroupOperationTask;
import cn.norvavio.work.addressbook.task3.HaveLocalTask;
import cn.norvavio.work.addressbook.task3.RangeListTask;
import cn.norvavio.work.addressbook.task3.TeamGroupTask;
import cn.norvavio.work.addressbook.task3.TeamInfoTask;
import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.network.api.GroupNetworkApi;
import cn.norvavio.work.addressbook.task.TaskFactory;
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
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookService;
import cn.norvavio.work.base.contacts.addressbook.team.GroupApi;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.team.bean.TeamBean;

public class AddressbookServiceImpl implements AddressBookService {

	/**
	 * Set once in the constructor and handed to the tasks that need network access. Tasks built
	 * without it get none.
	 */
	private AddressBookApi apiClient;
	private GroupApi groupApi;
	private CacheManager cacheManager;

	public AddressbookServiceImpl() {
		apiClient = AddressBookApiClient.getInstance();
		groupApi = GroupNetworkApi.getInstance();
		cacheManager = CacheManager.getInstance();
	}

	@Override
	public Refreshable loadFavorites(ApiCallback<FavoriteListResult> callback) {
		// The returned handle lets the caller refresh the favorites load later.
		return TaskFactory.executeSingle(new FavoriteListTask(apiClient), callback);
	}

	@Override
	public Refreshable fetchFirstUserPage(String id, ApiCallback<UserListResult> callback) {
		// Passes 0 as the second argument, so only the first page is loaded.
		return TaskFactory.executeWithListener(new LocalUserLoadProcess(id, 0), callback);
	}

	@Override
	public Refreshable loadDetail(long id, ApiCallback<UserDetailResult> callback) {
		// Builds its task without the API client, unlike loadRemoteDetail, which passes apiClient
		// to UserDetailSyncTask.
		return TaskFactory.executeWithCallback(new LoadUserDetailTask(id), callback);
	}

	@Override
	public Refreshable loadRemoteDetail(long id, ApiCallback<UserDetailResult> callback) {
		return TaskFactory.executeWithCallback(new UserDetailSyncTask(id, apiClient), callback);
	}

	@Override
	public void toggleFavorite(long id, boolean isAdd, ApiCallback<StatusResult> callback) {
		// The handle from TaskFactory is dropped, so the caller gets no Refreshable for this
		// request. isAdd is passed through unchanged.
		TaskFactory.executeSingle(new ToggleFavoriteTask(id, isAdd, apiClient), callback);
	}

	@Override
	public void addFavorite(boolean isUser, String name, long id, ApiCallback<StatusResult> callback) {
		// SearchTask takes the id before the name, the reverse of this method's parameter order.
		TaskFactory.executeWithCallback(new SearchTask(isUser, id, name), callback);
	}

	@Override
	public void loadUser(long id, ApiCallback<UserResult> callback) {
		// Returns nothing, so the only result is through the callback.
		TaskFactory.executeSingle(new LoadUserTask(id, apiClient), callback);
	}

	@Override
	public Refreshable countDepartmentMembers(String id, ApiCallback<SelectedIdsResult> callback) {

		// The result is a SelectedIdsResult rather than a plain number.
		return TaskFactory.executeWithCallback(new MemberCountProcess(id), callback);
	}

	@Override
	public Refreshable fetchUser(String id, ApiCallback<ResultBase> callback) {

		return TaskFactory.executeWithListener(new FetchUserTask(id), callback);
	}

	@Override
	public void fetchResult(int mode, String key, ApiCallback<ResultBase> callback) {
		// mode and key are forwarded unchanged along with the API client.
		TaskFactory.executeWithCallback(new FetchResultTask(mode, key, apiClient), callback);
	}

	@Override
	public UserResult searchUser(long userId, String key) {
		// Runs on the caller's thread. Any exception from the fetch is printed and null is
		// returned, so callers must handle null.
		UserResult result = null;
		try {
			result = new SearchUserTask(userId, key).fetchUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Refreshable fetchUserList(String id, int mode, int page, ApiCallback<UserListResult> callback) {

		// The department id, mode and page are forwarded as given. No API client is passed.
		return TaskFactory.executeWithCallback(new FetchListTask(id, mode, page), callback);
	}

	@Override
	public Refreshable queryTeamRange(int[] userId, int max, int min, ApiCallback<TeamListResult> callback) {
		// The user id array and the max and min bounds go straight to RangeListTask with the group
		// API.
		return TaskFactory.executeSingle(new RangeListTask(userId, max, min, groupApi), callback);
	}

	@Override
	public Refreshable queryLocalTeams(boolean calculateCount, ApiCallback<TeamListResult> callback) {
		// calculateCount is forwarded to a task built without any API client.
		return TaskFactory.executeWithCallback(new HaveLocalTask(calculateCount), callback);
	}

	@Override
	public Refreshable updateTeamGroup(int mode, ServerGroup teamGroup, TeamBean teamInfo, ApiCallback<ResultBase> callback) {
		// mode decides what TeamGroupTask does with the group and team data. It is not interpreted
		// here.
		return TaskFactory.executeSingle(new TeamGroupTask(mode, teamGroup, teamInfo, groupApi), callback);
	}

	@Override
	public Refreshable syncDepartments(String userId, ApiCallback<DepartmentChangeResult> callback) {

		// userId is the only input. The result reports department changes.
		return TaskFactory.executeWithCallback(new DepartmentSyncProcess(userId), callback);
	}

	@Override
	public Refreshable loadNetUsers(String deptId, int offset, int limit, ApiCallback<UserListResult> callback) {
		// offset and limit page through the users of deptId.
		return TaskFactory.executeWithListener(new NetUserLoadProcess(deptId, offset, limit), callback);
	}

	@Override
	public Refreshable loadLocalDepartments(String deptId, ApiCallback<DepartmentListResult> callback) {

		// The same deptId refresh through DepartmentRefreshProcess, below, also gets the API
		// client.
		return TaskFactory.executeWithListener(new LocalDepartmentLoadProcess(deptId), callback);
	}

	@Override
	public Refreshable refreshDepartments(String deptId, ApiCallback<DepartmentListResult> callback) {

		// Unlike loadLocalDepartments, this process is given the API client.
		return TaskFactory.executeWithListener(new DepartmentRefreshProcess(deptId, apiClient), callback);
	}

	@Override
	public Refreshable fetchMember(String id, ApiCallback<ParentDeptListResult> callback) {
		// Despite the name, the result is a ParentDeptListResult.
		return TaskFactory.executeWithCallback(new FetchMemberTask(id, apiClient), callback);
	}

	@Override
	public Refreshable loadChatroomTeam(Chatroom chatroom, ApiCallback<ChatroomResult> callback) {
		// The chatroom object is passed whole with the group API.
		return TaskFactory.executeSingle(new ChatroomTeamTask(chatroom, groupApi), callback);
	}

	@Override
	public void removeTeamCache(int mode, String teamId) {
		// Removes the per-mode entry that isTeamRunning and addTeamCallback look up for this team.
		cacheManager.removeEntry(mode, teamId);
	}

	@Override
	public boolean isTeamRunning(int mode, String teamId) {
		// True only while a task stored by queryTeamInfo under (mode, teamId) exists and reports
		// itself running.
		boolean running = false;
		// Tasks are grouped per mode in a map keyed by team id. A null group means nothing is
		// stored for that mode.
		android.support.v4.util.SimpleArrayMap<String, TeamInfoTask> tasks = cacheManager.getCacheGroup(mode);
		if (tasks != null) {
			TeamInfoTask task = tasks.get(teamId);
			running = task != null && task.isRunning();
		}
		return running;
	}

	@Override
	public void addTeamCallback(int mode, String teamId, ApiCallback<TeamResult> callback) {
		// Joins a task already stored for (mode, teamId). If there is no such group or task, the
		// callback is dropped and never called.
		android.support.v4.util.SimpleArrayMap<String, TeamInfoTask> tasks = cacheManager.getCacheGroup(mode);
		if (tasks != null) {
			TeamInfoTask task = tasks.get(teamId);
			if (task != null) {
				task.addCallback(callback);
			}
		}
	}

	@Override
	public void addChatroomCallback(String key, ApiCallback<ChatroomUserListResult> callback) {
		// Chatroom tasks are read from the global cache by key and cast to ChatroomMembersTask. If
		// no task is found, the callback is silently dropped.
		ChatroomMembersTask task = (ChatroomMembersTask) cacheManager.getGlobalCache().get(key);
		if (task != null) task.addCallback(callback);
	}

	@Override
	public Refreshable operateGroupMember(int mode, String id, long uid, ApiCallback<ResultBase> callback) {
		// Acts on one user id. operateGroupMembers is the array form.
		return TaskFactory.executeSingle(new GroupMemberTask(mode, id, uid, groupApi), callback);
	}

	@Override
	public Refreshable queryGroupMembers(String teamId, int start, int count, ApiCallback<GroupMemberListResult> callback) {
		// GroupMembersTask takes start and count before teamId.
		return TaskFactory.executeWithCallback(new GroupMembersTask(start, count, teamId, groupApi), callback);
	}

	@Override
	public Refreshable queryTeamInfo(int mode, String teamId, ApiCallback<TeamResult> callback) {
		// The task is stored under (mode, teamId) before it runs, so isTeamRunning and
		// addTeamCallback can find it meanwhile. It runs with the task's callback collection
		// rather than the single callback passed in.
		TeamInfoTask task = new TeamInfoTask(mode, teamId, apiClient, groupApi);
		// The callback is added before the task is stored and run, so it is already part of the
		// collection handed to executeAll.
		task.addCallback(callback);
		cacheManager.putEntry(mode, teamId, task);
		return TaskFactory.executeAll(task, task.getCallbacks());
	}

	@Override
	public void removeCacheEntry(String teamId) {
		// The one-key overload, matching the one-key putEntry used by queryChatroomMembers.
		cacheManager.removeEntry(teamId);
	}

	@Override
	public Refreshable queryChatroomMembers(String teamId, int[] uid, int max, int min, ApiCallback<ChatroomUserListResult> callback) {
		// Follows the same pattern as queryTeamInfo. The task is keyed only by teamId, and
		// isChatroomSyncing and addChatroomCallback later read the global cache by that key.
		ChatroomMembersTask task = new ChatroomMembersTask(teamId, uid, max, min, groupApi);
		task.addCallback(callback);
		cacheManager.putEntry(teamId, task);
		return TaskFactory.executeAll(task, task.getCallbacks());
	}

	@Override
	public Refreshable queryCachedTeam(String id, ApiCallback<TeamResult> callback) {
		// Only the id is passed, with no API client.
		return TaskFactory.executeWithCallback(new CachedTeamTask(id), callback);
	}

	@Override
	public boolean isChatroomSyncing(String teamId) {
		// False when nothing is stored under teamId or the stored task has finished.
		ChatroomMembersTask task = (ChatroomMembersTask) cacheManager.getGlobalCache().get(teamId);
		return task != null && task.isRunning();
	}

	@Override
	public Refreshable operateGroupMembers(int mode, String id, long[] uid, ApiCallback<ResultBase> callback) {
		// Same as operateGroupMember, but for an array of user ids handled by one
		// GroupOperationTask.
		return TaskFactory.executeSingle(new GroupOperationTask(mode, id, uid, groupApi), callback);
	}

	@Override
	public Refreshable updateGroupMember(int mode, ServerGroupMember member, ApiCallback<ResultBase> callback) {
		// Reuses GroupMemberTask through a constructor that takes the whole member object instead
		// of an id pair.
		return TaskFactory.executeWithCallback(new GroupMemberTask(mode, groupApi, member), callback);
	}

	@Override
	public void resetCache() {
		// Runs with no callback and returns nothing to the caller.
		TaskFactory.executeSilently(new CacheResetTask());
	}

	@Override
	public void syncDeptUsers(String id) {
		// Like resetCache, runs with no callback or handle.
		TaskFactory.executeSilently(new DeptUserSyncTask(id));
	}
}
