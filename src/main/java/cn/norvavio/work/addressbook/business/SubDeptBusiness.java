/*
 * Page listing one department's sub-departments followed by its users. The data comes from a local
 * store or from the network, depending on how recent the last sync is for the group id. load
 * resets all state, schedules a delayed progress dialog, then reads local data (when offline or
 * when all syncs are recent) or syncs changes first. Department and user responses may arrive in
 * either order: the first department response clears the list once, and users that arrived earlier
 * are cached and appended after the departments. User pages of 100 drive offset and hasMoreUsers,
 * and local loads can trigger change checks that rebuild the list from the store.
 */
package cn.norvavio.work.addressbook.business;

import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.list.view.ContactListView;
import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.network.utils.IncOperationUtils;
import cn.norvavio.work.addressbook.ui.widget.PathItem;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.SelectedIdsResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.DepartmentChangeResult;
import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.concurrent.atomic.AtomicBoolean;

public class SubDeptBusiness extends BaseBusiness {
    /**
     * Handles of outstanding requests, kept so stop can call refresh on each: deptTask from
     * fetchUser, userTask from the member count, usersTask from any user list request, deptsTask
     * from department lists, subDeptTask from the department change check.
     */
    private Refreshable deptTask;
    private Refreshable userTask;
    private Refreshable usersTask;
    private Refreshable deptsTask;
    private Refreshable subDeptTask;
    /**
     * Makes the list reset in finishLoad run once per load; resetFlags clears it.
     */
    private AtomicBoolean loadingFlag = new AtomicBoolean(false);
    //已加载的人员数量，用作分页偏移
    private int offset = 0;
    /**
     * Set by handleUsersData; onBack requests more users only while it is true.
     */
    private boolean hasMoreUsers = false;
    //已有的部门,是否可以加载完毕
    private boolean deptsLoaded = false;
    //已有的人员，是否可以加载完毕
    private boolean usersLoaded = false;
    //远端是否有更多节点
    private boolean hasMoreSubDepts = false;
    /**
     * Flag from the member count result. refreshIfNeeded needs this or hasMoreSubDepts to be true
     * before it reloads.
     */
    private boolean hasMoreUsersRemote = false;
    /**
     * needsRemoteDepts and needsRemoteUsers must both be true before refreshIfNeeded reloads. Each
     * is set by its change check, or when the matching sync is not recent.
     */
    private boolean needsRemoteDepts = false;
    private boolean needsRemoteUsers = false;
    //远端返回的人员数量
    private int remoteUserCount = 0;
    /**
     * Set only by the id and name constructor; the path-entry constructor leaves it null, and
     * StackBusiness then falls back to plain navigation.
     */
    private String deptName;
    /**
     * User rows that arrived before the departments, appended once handleDeptsData has inserted
     * the department rows.
     */
    private DataSource cachedUsers;
    /**
     * Set by dismissProgressBar so the delayed dialog from showProgressBar does not appear after
     * loading ends or stops.
     */
    private boolean progressDismissed = false;
    /**
     * Calls super(view) and then copies the path entry and rebuilds the next page itself, the same
     * as the base path-entry constructor; deptName stays null.
     */
    public SubDeptBusiness(ContactListView view, PathItem position, BaseBusiness next) {
        super(view);
        if (position != null) {
            this.scrollPosition = position.copy();
        }
        if (next != null) {
            this.nextBusiness = next.createFor(view);
        }
    }

    public SubDeptBusiness(ContactListView view, String id, String name, BaseBusiness next) {
        super(view, id, name, next);
        this.deptName = name;
    }

    /**
     * Fetches the next 100 users from the given offset for onBack; the result takes the sectioned
     * path (sortByFirstLetter true).
     */
    private void loadUsersPage(int offset) {
        usersTask = AddressBookRepository.getInstance().getService().fetchUserList(getGroupId(),
                offset, 100, new ApiCallback<UserListResult>() {

                    @Override
                    public void onSuccess(UserListResult result) {
                        if (getView() == null) {
                            return;
                        }
                        handleUsersData(false, result, false, true);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        handleUsersData(false, null, false, false);

                    }
                });
    }

    /**
     * Network fetch of 100 users from the given offset. Raw users are converted into user nodes
     * before handling, because handleUsersData reads only getUserNodes.
     */
    private void loadUsersNet(final boolean isBackPressed, int offset) {
        Log.d("LoadSubDeptBusiness", "usersNet");
        usersTask = AddressBookRepository.getInstance().getService().loadNetUsers(getGroupId(),
                offset, 100, new ApiCallback<UserListResult>() {

                    @Override
                    public void onSuccess(UserListResult result) {
                        if (getView() == null) {
                            return;
                        }

                        if (result != null) {
                            result.setUserNodes(AddressBookConverter.toUserNodes(result.getUsers()));
                        }
                        handleUsersData(isBackPressed, result, false, false);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        handleUsersData(isBackPressed, null, false, false);

                    }
                });
    }

    /**
     * Handles every user response. A null or empty node list ends paging. Otherwise it builds a
     * sectioned or plain item source, shows or caches it, and advances offset. Example: 100 nodes
     * keeps paging and adds 100 to offset; 40 nodes with a remote count of 60 also keeps paging
     * (40 + 60 >= 100), adds 40 and clears the count; 40 nodes with a count of 20 stops paging.
     */
    private void handleUsersData(boolean isBackPressed, UserListResult result, boolean refresh,
                                 boolean sortByFirstLetter) {
        Log.d("LoadSubDeptBusiness", "handleUsersData");
        // Once stop has run, returns before touching the view, so late responses leave the list
        // alone.
        if (isStopped()){
            return;
        }
        // Marked loaded even for an empty or failed result.
        usersLoaded = true;
        getView().finishLoadMore();
        if (result == null || result.getUserNodes() == null || result.getUserNodes().isEmpty()) {
            hasMoreUsers = false;
            return;
        }
        final DataSource usersDataSource;
        if (sortByFirstLetter) {
            usersDataSource = getDataHelper().createUserSection(result.getUserNodes());
        } else {
            usersDataSource = getDataHelper().createUserItem(result.getUserNodes());
        }
        // If departments are already shown, the rows are appended now. Otherwise they are held,
        // because the first department response runs finishLoad, which clears the list, and the
        // held rows are added after the departments.
        if (deptsLoaded) {
            getView().addItem(usersDataSource);
        } else {
            cachedUsers = usersDataSource;
        }
        if (result.getUserNodes().size() >= 100) {
            hasMoreUsers = true;
            offset += result.getUserNodes().size();
        } else if (result.getUserNodes().size() + getRemoteUserCount() >= 100) {
            hasMoreUsers = true;
            offset += result.getUserNodes().size();
            resetRemoteUserCount();
        } else {
            hasMoreUsers = false;
        }
    }

    /**
     * Handles every department response. It dismisses the progress bar, runs the once-per-load
     * list reset, inserts the department rows and then appends any cached users. When not
     * isBackPressed it scrolls to the top; scrollIfNeeded restores the saved spot on the
     * isBackPressed path.
     */
    private void handleDeptsData(boolean isBackPressed, DepartmentListResult result, boolean refresh) {
        Log.d("LoadSubDeptBusiness", "handleDeptsData");

        if (isStopped()){
            return;
        }
        dismissProgressBar();
        //若部门已加载完毕,下面的人员的完成事件触发清除数据
        deptsLoaded = true;
        DataSource subDeptSource;
        // Runs before any rows are added here, because it clears the list.
        finishLoad( isBackPressed, refresh);
        if (result == null || result.getDepartmentNodes() == null || result.getDepartmentNodes().isEmpty()) {
            // An empty or failed department result still releases the cached users.
            if (usersLoaded && cachedUsers != null){
                getView().addItem(cachedUsers);
            }
            scrollIfNeeded( isBackPressed);
            return;
        }

        subDeptSource = getDataHelper().createDepartmentItem(result.getDepartmentNodes());
        getView().insertItem(subDeptSource);
        if (usersLoaded && cachedUsers != null){
            getView().addItem(cachedUsers);
        }
        if(!isBackPressed) {
            getView().scrollToTop();
        }
        scrollIfNeeded( isBackPressed);
    }

    /**
     * Only when connected: sends fetchUser for the group. With shouldLoad true, a success loads
     * departments and users by their sync recency and starts a member sync. With shouldLoad false
     * a success does nothing. Either way, an error dismisses the progress bar and shows any
     * non-empty message as a toast.
     */
    private void syncDeptChanges(final boolean isReloadData, final boolean shouldLoad) {
        if (NetworkUtils.isConnected(BaseApplication.getInstance())) {
            deptTask = AddressBookRepository.getInstance().getService().fetchUser(getGroupId(),
                    new ApiCallback<ResultBase>() {
                        @Override
                        public void onSuccess(ResultBase result) {
                            if (shouldLoad) {
                                loadDepts(isReloadData);
                                loadUsers(isReloadData);
                                syncDepts();
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            dismissProgressBar();
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtil.showToastString(BaseApplication.getInstance(), errorMsg);
                            }
                        }
                    });
        }
    }

    /**
     * Reads departments from the local store. isReloadData is passed to handleDeptsData as
     * refresh, which skips saving the scroll state, setting the header and attaching. With loadInc
     * it then runs the department change check.
     */
    private void loadDeptsDb(final boolean isBackPressed, final boolean isReloadData, final boolean loadInc) {
        Log.d("LoadSubDeptBusiness", "deptsDb isBackPressed:" + isBackPressed + "|isReloadData:" + isReloadData + "|loadInc:" + loadInc);
        deptsTask = AddressBookRepository.getInstance().getService().loadLocalDepartments(getGroupId(), new ApiCallback<DepartmentListResult>() {

            @Override
            public void onSuccess(DepartmentListResult result) {
                if (getView() == null) {
                    return;
                }
                handleDeptsData(isBackPressed, result, isReloadData);
                if(loadInc) {
                    loadSubDeptsDb(isBackPressed);
                }
            }

            @Override
            public void onError(String errorMsg) {
                handleDeptsData(isBackPressed, null, false);
            }
        });
    }
    /**
     * Reads departments and users only from the local store, with no change checks; used offline
     * and for a refresh with recent syncs.
     */
    private void loadAll(boolean isBackPressed) {
        loadDeptsDb(isBackPressed, false, false);
        loadUsersDb(isBackPressed, false, false);
    }

    /**
     * Runs once per load, guarded by loadingFlag. It leaves search mode and, on a load that is
     * neither isBackPressed nor refresh, saves the old scroll state, sets the header and attaches
     * this page. It then clears the list and re-enters search mode.
     */
    private void finishLoad(boolean isBackPressed, boolean refresh) {
        if (!loadingFlag.get()) {
            getView().leaveSearchMode();
            loadingFlag.set(true);
            if (!refresh) {
                // Must read the scroll state before clearItems below empties the current list.
                saveScrollPosition( isBackPressed);
            }
            getView().clearItems();
            if (!isBackPressed){
                if (!refresh) {
                    getView().setHeader(scrollPosition);
                    attach(this);
                }
            }
            getView().clearItems();
            getView().setSearchMode(true);
        }
    }

    /**
     * Fetches the first stored page of users. A null or unsuccessful result returns before
     * handleUsersData, so usersLoaded stays false and cached-user handling waits. With loadInc it
     * then runs the member count check.
     */
    private void loadUsersDb(final boolean isBackPressed, final boolean refresh, final boolean loadInc) {
        Log.d("LoadSubDeptBusiness", "usersDb   isBackPressed:" + isBackPressed + "|isReloadData:" + refresh + "|loadInc:" + loadInc);
        usersTask = AddressBookRepository.getInstance().getService().fetchFirstUserPage(getGroupId(),
                new ApiCallback<UserListResult>() {

                    @Override
                    public void onSuccess(UserListResult result) {
                        if (result == null || !result.isSuccess()) {
                            return;
                        }
                        if (getView() == null) {
                            return;
                        }
                        handleUsersData(isBackPressed, result, refresh, false);
                        if(loadInc) {
                            loadUsersDbPage(isBackPressed);
                        }
                    }
                });
    }


    /**
     * Loads both lists by sync recency, then calls syncDeptChanges with shouldLoad false: a
     * success reloads nothing, and an error dismisses the progress bar and shows a toast.
     */
    private void loadLocalData(final boolean isReloadData) {
        loadDepts(isReloadData);
        loadUsers(isReloadData);
        syncDeptChanges(isReloadData, false);
    }

    /**
     * A recent department sync means a local read followed by a change check; otherwise the
     * departments are fetched from the network. isReloadData is passed on as isBackPressed.
     */
    private void loadDepts(final boolean isReloadData) {
        if (IncOperationUtils.isDepartmentsSyncRecent(getGroupId())) {
            loadDeptsDb(isReloadData, false, true);
        } else {
            loadDeptsNet(isReloadData);
        }
    }

    /**
     * Same choice for users; the network path starts at the current offset, which load has just
     * reset to 0.
     */
    private void loadUsers(final boolean isReloadData) {
        if (IncOperationUtils.isUsersSyncRecent(getGroupId())) {
            loadUsersDb(isReloadData, false, true);
        } else {
            loadUsersNet(isReloadData, offset);
        }
    }

    /**
     * Called from both change checks. It reloads from the store only when both remote flags are
     * set and at least one more-data flag is true. Example: the department check sets
     * needsRemoteDepts and hasMoreSubDepts, but nothing happens until needsRemoteUsers is also
     * true, either from the member check or because the user sync is stale.
     */
    private void refreshIfNeeded(final boolean isBackPressed) {
        boolean departmentResultSyn = IncOperationUtils.isDepartmentsSyncRecent(getGroupId());
        needsRemoteUsers = !IncOperationUtils.isUsersSyncRecent(getGroupId()) || needsRemoteUsers;
        if (departmentResultSyn == false) {
            needsRemoteDepts = true;
        } else {
            needsRemoteDepts = needsRemoteDepts;
        }

        if (!(needsRemoteUsers && needsRemoteDepts && (hasMoreSubDepts ||
                hasMoreUsersRemote))) {
            return;
        }

        // resetFlags clears loadingFlag, so the next department response runs finishLoad again and
        // the list is cleared and rebuilt from the store as a reload.
        resetFlags();

        loadDeptsDb(isBackPressed, true, false);
        loadUsersDb(isBackPressed, true, false);
    }

    /**
     * Network fetch of departments; raw departments are converted into department nodes because
     * handleDeptsData reads only getDepartmentNodes.
     */
    private void loadDeptsNet(final boolean isBackPressed) {
        Log.d("LoadSubDeptBusiness", "deptsNet");
        deptsTask = AddressBookRepository.getInstance().getService().refreshDepartments(getGroupId(), new ApiCallback<DepartmentListResult>() {

            @Override
            public void onSuccess(DepartmentListResult result) {
                if (getView() == null) {
                    return;
                }

                if (result != null) {
                    result.setDepartmentNodes(AddressBookConverter.toDepartmentNodes(result.getDepartments()));
                }

                handleDeptsData(isBackPressed, result, false);
            }

            @Override
            public void onError(String errorMsg) {
                handleDeptsData(isBackPressed, null, false);
            }
        });
    }

    /**
     * Only when connected and not isBackPressed: asks for department changes. A successful result
     * marks departments as needing the remote refresh and stores its flag in hasMoreSubDepts.
     * Errors are ignored.
     */
    private void loadSubDeptsDb(final boolean isBackPressed) {
        if (NetworkUtils.isConnected(BaseApplication.getInstance()) && !isBackPressed) {
            subDeptTask = AddressBookRepository.getInstance().getService().syncDepartments(getGroupId(),
                    new ApiCallback<DepartmentChangeResult>() {
                        @Override
                        public void onSuccess(DepartmentChangeResult result) {
                            if (result == null || !result.isSuccess()) {
                                return;
                            }
                            if (getView() == null) {
                                return;
                            }
                            needsRemoteDepts = true;
                            hasMoreSubDepts = result.isFlag();
                            refreshIfNeeded(isBackPressed);
                        }

                        @Override
                        public void onError(String errorMsg) {

                        }
                    });
        }
    }

    /**
     * Same for members. The reported count is stored in remoteUserCount, which handleUsersData
     * adds to the local page size when deciding whether paging continues.
     */
    private void loadUsersDbPage(final boolean isBackPressed) {
        if (NetworkUtils.isConnected(BaseApplication.getInstance()) && !isBackPressed) {
            userTask = AddressBookRepository.getInstance().getService().countDepartmentMembers(getGroupId(),
                    new ApiCallback<SelectedIdsResult>() {

                        @Override
                        public void onSuccess(SelectedIdsResult result) {
                            if (result == null || !result.isSuccess()) {
                                return;
                            }
                            if (getView() == null) {
                                return;
                            }
                            needsRemoteUsers = true;
                            remoteUserCount = result.getCount();
                            hasMoreUsersRemote = result.isFlag();
                            refreshIfNeeded(isBackPressed);
                        }

                        @Override
                        public void onError(String errorMsg) {

                        }
                    });
        }
    }

    /**
     * Passes the current first visible index and child top both to the next page and to the view
     * through setPagePosition; skipped when isBackPressed.
     */
    private void saveScrollPosition(boolean isBackPressed) {
        if (!isBackPressed) {
            int count = getView().getFirstVisiblePosition();
            int position = getView().getChildTop(count);
            setNextPosition(count, position);
            getView().setPagePosition(count, position);
        }
    }

    //判断是否需要滚动

    private void scrollIfNeeded( boolean isBackPressed) {
        Log.d("LoadSubDeptBusiness", "isBackpressed:isBackpressed:"+isBackPressed+"| subDeptLoadFinish:"+deptsLoaded
        + "| userLoadFinish\uff1a"+usersLoaded);
        if (isBackPressed && deptsLoaded) {
            Log.d("LoadSubDeptBusiness", "checkNeedScrolToPos:pos:"+scrollPosition.itemType+"| offset:"+scrollPosition.position);
            getView().showRange(scrollPosition.itemType, scrollPosition.position);
        }
    }





    /**
     * True only when the department, user and member syncs for the group are all recent; load then
     * reads locally instead of syncing first.
     */
    private boolean hasLocalData() {
        return IncOperationUtils.isDepartmentsSyncRecent(getGroupId()) &&
                IncOperationUtils.isUsersSyncRecent(getGroupId()) &&
                IncOperationUtils.isMembersSyncRecent(getGroupId());
    }



    /**
     * Starts a member sync for the group only when the last one is not recent.
     */
    private void syncDepts() {
        if (!IncOperationUtils.isMembersSyncRecent(getGroupId())) {
            AddressBookRepository.getInstance().getService().syncDeptUsers(getGroupId());
        }
    }


    private int getRemoteUserCount() {
        return remoteUserCount;

    }

    private void resetRemoteUserCount() {
        remoteUserCount = 0;
    }


    /**
     * Returns the per-load state to its start values, including loadingFlag and offset, so the
     * next department response clears the list again. remoteUserCount is reset separately in load.
     */
    private void resetFlags() {
        Log.d("LoadSubDeptBusiness", "resetResetFlag");
        needsRemoteDepts = false;
        needsRemoteUsers = false;
        hasMoreSubDepts = false;
        hasMoreUsersRemote = false;
        loadingFlag.set(false);
        deptsLoaded = false;
        usersLoaded = false;
        offset = 0;
        cachedUsers = null;
        progressDismissed = false;
    }

    /**
     * 延迟显示进度栏
     */
    private void showProgressBar() {
        Log.d("LoadSubDeptBusiness", "showProgressBar");
        // Waits 500 ms on the main thread. If departments arrived, stop ran or the view is gone by
        // then, no dialog appears, so fast loads show none.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStopped() || progressDismissed || getView() == null){
                    return;
                }
                getView().showLoadingDialog();
            }
        }, 500);
    }
    /**
     * Sets the flag before dismissing so a pending delayed show is suppressed; needs a live view.
     */
    private void dismissProgressBar() {
        Log.d("LoadSubDeptBusiness", "dissmissProgressBar");
        progressDismissed = true;
        getView().dismissLoadingDialog();
    }

    @Override
    public BaseBusiness createFor(ContactListView view) {
        return new SubDeptBusiness(view, scrollPosition, nextBusiness);
    }

    @Override
    public void load(final boolean refresh) {
        super.load(refresh);
        if (getView() == null) {
            return;
        }
        resume();
        resetFlags();
        resetRemoteUserCount();
        showProgressBar();
        if (!NetworkUtils.isConnected(BaseApplication.getInstance())) {
            loadAll( refresh);
            return;
        }
        Log.d("LoadSubDeptBusiness", "hasLocalData =" + hasLocalData());
        // With all syncs recent, a refresh reads only the store, while a first load also runs the
        // change checks. Without recent syncs, changes are fetched first and the lists load after
        // that response.
        if (hasLocalData()) {
            if (refresh) {
                loadAll(refresh);
            } else {
                loadLocalData(refresh);
            }
        } else {
            syncDeptChanges(refresh, true);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // A page equals itself. Other pages are equal when the other page has a non-empty server
        // id matching this one's.
        return obj == this || (obj instanceof SubDeptBusiness && ((SubDeptBusiness) obj).scrollPosition != null
                && !TextUtils.isEmpty(((SubDeptBusiness) obj).scrollPosition.serverId) && this.scrollPosition != null
                && obj != this && ((SubDeptBusiness) obj).scrollPosition.serverId.equals(this.scrollPosition.serverId));
    }

    /**
     * Marks the page stopped first so the handlers of late responses return early, then calls
     * refresh on each task handle and dismisses the progress bar.
     */
    @Override
    public void stop() {

        super.stop();
        if (deptTask != null) {
            deptTask.refresh();
        }
        if (subDeptTask != null) {
            subDeptTask.refresh();
        }
        if (userTask !=  null) {
            userTask.refresh();
        }
        if (deptsTask != null) {
            deptsTask.refresh();
        }
        if (usersTask != null) {
            usersTask.refresh();
        }
        dismissProgressBar();
    }

    /**
     * While more users are expected, requests the next 100 at the current offset and returns true;
     * otherwise ends load-more and returns false.
     */
    @Override
    public boolean onBack() {
        if (getView() == null) {
            return false;
        }
        if (hasMoreUsers) {
            loadUsersPage(offset);
        } else {
            getView().finishLoadMore();
        }
        return hasMoreUsers;
    }

    /**
     * Overridden by MyDeptBusiness; every request and sync check in this class goes through this
     * method.
     */
    protected String getGroupId() {
        return scrollPosition.serverId;
    }
    /**
     * Read by StackBusiness when reopening this department by name and id.
     */
    public String getDeptName() {
        return deptName;
    }
}
