/*
 * Runs a page-stack picker for contacts, departments, teams and favorites on a RecyclerView. Each
 * page is a BaseBusiness kept on stateStack, and currentState points at the page being shown. The
 * push helpers build a page and call reload only when it differs from currentState; the stack
 * itself is changed only through setPage and showParentDepts. Back paths choose how far to pop
 * from the type of the current page, refresh the section adapter and return the popped page's
 * navigateNext result. Selection, tips and the path bar are all handled through pickListener, and
 * cancelPending stops the current page and clears the search provider before most navigation.
 */
package cn.norvavio.work.addressbook.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.business.BaseBusiness;
import cn.norvavio.work.addressbook.business.CompanyBusiness;
import cn.norvavio.work.addressbook.business.ContactListPage;
import cn.norvavio.work.addressbook.business.MyDeptBusiness;
import cn.norvavio.work.addressbook.business.RootDeptBusiness;
import cn.norvavio.work.addressbook.business.StackBusiness;
import cn.norvavio.work.addressbook.business.SubDeptBusiness;
import cn.norvavio.work.addressbook.business.TeamMemListBusiness;
import cn.norvavio.work.addressbook.list.view.ContactListView;
import cn.norvavio.work.addressbook.prefs.AddressBookSettings;
import cn.norvavio.work.addressbook.ui.adapter.ContactAdapterFactory;
import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.addressbook.ui.search.ItemProvider;
import cn.norvavio.work.addressbook.ui.search.ProviderHolder;
import cn.norvavio.work.addressbook.ui.widget.PathItem;
import cn.norvavio.work.addressbook.ui.widget.SwipeProgressDialog;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ParentDeptListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ParentDeptNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.widget.adapter.DelegateSectionAdapter;
import cn.norvavio.work.base.widget.adapter.HeaderFooterAdapter;
import cn.norvavio.work.base.widget.adapter.ISectionAdapter;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.base.widget.adapter.refresh.PullRefreshListener;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.team.message.TeamEvent;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Acts as the view that pages draw into, the listener for row callbacks, and the back-press hook
 * of the loading dialog.
 */
public class DataSelectFragment extends AddressBookBaseFragment implements
        ContactListView, ViewHolderListener,
        SwipeProgressDialog.BackPressedListener {

    /**
     * Created in initViews; show and dismiss both do nothing once the activity is gone or
     * finishing.
     */
    private SwipeProgressDialog loadingDialog;

    protected RecyclerView recyclerView;

    protected HeaderFooterAdapter adapter;

    protected ISectionAdapter sectionAdapter;

    /**
     * Only used to seed the tree adapter in setupRecyclerView; later content goes through
     * sectionAdapter.
     */
    private List<DataSource> items = new ArrayList<DataSource>();

    // 初始化参数
    protected int mode = 2;

    protected String name;

    protected String deptPathName;

    private String serverId;

    /**
     * The default is overwritten in readArguments by getInt("max_select_count"), which yields 0
     * when the key is absent.
     */
    private int maxSelectCount = Integer.MAX_VALUE;

    /**
     * When true, handleBack stops at baseStackSize and the first page is rebuilt from the
     * parent-department chain.
     */
    private boolean isFromUserDetail = false;

    private Stack<BaseBusiness> stateStack = new Stack<BaseBusiness>();

    // stack.peek()
    private BaseBusiness currentState;

    // 联系人详情进入org之后 返回 需要控制显示到某这个Stack的位置
    private int baseStackSize;

    /**
     * In AddressBookSelectActivity the first content update paints a white background and later
     * ones a transparent one; setSelectable can re-arm it.
     */
    private boolean firstLoad = true;

    private PullRefreshListener loadMoreListener;

    private String groupId;

    /**
     * Pauses Glide image requests while the list moves and resumes them when it settles; state 0
     * is RecyclerView.SCROLL_STATE_IDLE.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Glide.with needs a live activity, so scroll events that arrive after the host is
            // finishing are dropped.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            switch (newState) {
            case 0:
                Glide.with(getActivity()).resumeRequests();
                break;
            default:
                Glide.with(getActivity()).pauseRequests();
                break;
            }
        }
    };

    protected View multiSessionEmptyStub;

    protected View emptyFavoriteStub;

    protected TextView hintView;

    private LinearLayoutManager layoutManager;

    /**
     * Provider chosen by mode in readArguments; cancelPending clears it and getItemProvider
     * exposes it.
     */
    protected ItemProvider dataSource;

    private View rootView;

    /**
     * 创建实例
     * 
     * @param mode
     *            模式
     * @param max
     *            最大选择数
     * @param groupId
     *            群id
     * @return 实例
     */
    public static DataSelectFragment newInstance(int mode, int max, String groupId) {
        // No serverId is set here, so openInitialState opens the root page; a mode of 0 leaves the
        // default mode 2 (see initViews).
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("max_select_count", max);
        args.putString("group_id", groupId);
        DataSelectFragment dataSelectFragment = new DataSelectFragment();
        dataSelectFragment.setArguments(args);
        return dataSelectFragment;
    }

    /**
     * 弹出当前状态 并且刷新
     */
    private boolean popStateAndRefresh() {
        // Expects a non-empty stack, since Stack.pop throws EmptyStackException otherwise; the
        // popped page's navigateNext gives the return value.
        clearSelection();
        BaseBusiness popped = stateStack.pop();
        if (stateStack.isEmpty()) {
            currentState = null;
        } else {
            currentState = stateStack.peek();
        }
        refreshSections();
        return popped.navigateNext();
    }

    private void showParentDepts(List<ParentDeptNode> list, String serverId, String name) {

        // No parents, or a single parent when serverId is the root department, opens one
        // organization page for serverId; it uses the name field, not the name argument.
        int listSize = list.size();
        if (listSize == 0) {
            pushStructure(serverId, this.name);
        } else if (listSize == 1 && serverId.equals(AddressBookSettings.getInstance().getRootDepartment())) {
            pushStructure(serverId, this.name);
        } else {
            // 第一个为本部门，其余为子部门
            for (int i = 0; i < listSize; i++) {
                ParentDeptNode dept = list.get(i);
                BaseBusiness state;
                if (i == 0) {
                    // The first parent becomes a MyDeptBusiness and every later one a
                    // SubDeptBusiness, each linked to the page before it.
                    state = new MyDeptBusiness(this, dept.getDepartmentId(), dept.getName(), currentState);
                } else {
                    // 子部门
                    state = new SubDeptBusiness(this, dept.getDepartmentId(), dept.getName(), currentState);
                }

                stateStack.push(state);
                // currentState takes createFor's result, so the next loop page and the final
                // pushDept are linked to it.
                currentState = state.createFor(this);

                PathItem pathItem = new PathItem(dept.getPathName(), dept.getDepartmentId());

                // Each level also adds a path item at position 0, or removes it while search mode
                // is on.
                if (pickListener.isSearchMode()) {
                    pickListener.removeItemRange(pathItem, 0, 0);
                } else {
                    pickListener.addItemRange(pathItem, 0, 0);
                }
            }
            // 最后压1次部门结构
            pushDept(serverId, name);

            // Counts the parent pages plus the final department page; for example, three parents
            // give 4, and handleBack then stops once the stack is back to 4 pages.
            baseStackSize = list.size() + 1;
        }
    }

    /**
     * 弹出状态并且更新数据
     */
    private boolean popBackState(BaseBusiness s) {
        // navigateBack is the only caller and sends only StackBusiness pages here, so the cast
        // holds.
        StackBusiness sb = (StackBusiness) s;
        // While the page is selecting, nothing is popped: the top is re-read, its navigateNext
        // runs and true is returned so the back press is consumed.
        if (sb.isSelecting()) {
            currentState = stateStack.peek();
            currentState.navigateNext();
            return true;
        } else {
            BaseBusiness popped = stateStack.pop();
            if (stateStack.isEmpty()) {
                currentState = null;
            } else {
                currentState = stateStack.peek();
            }
            refreshSections();
            return popped.navigateNext();
        }
    }

    private void openChat(final TeamNode node) {
        cancelPending();
        IMManager.getInstance().getMessageCache().openStreamAuto(getActivity(), node.getTeamId(), node.getName(),
                node.isDiscussion());
    }

    /**
     * @param backEntire
     *            为true时退回到上一个StackBusiness 否则退回到RootDeptBusiness
     */
    private boolean popToDepartment(boolean backEntire) {
        // backEntire pops pages until the new top is a StackBusiness and makes that current
        // without refreshing; otherwise it pops until a RootDeptBusiness is on top and refreshes.
        clearSelection();

        if (backEntire) {
            while (true) {
                // An emptied stack returns false so the back press goes to the host.
                if (stateStack.size() == 0) {
                    return false;
                }

                final BaseBusiness popped = stateStack.pop();
                BaseBusiness top = stateStack.peek();
                if (top != null
                        && top instanceof StackBusiness) {
                    currentState = top;
                    return popped.navigateNext();
                }
            }
        } else {

            while (stateStack.size() != 0) {
                BaseBusiness element = stateStack.pop();
                // Running out of pages before a root page is found also returns false.
                if (stateStack.size() == 0) {
                    return false;
                }

                BaseBusiness top = stateStack.peek();
                if (top != null && top instanceof RootDeptBusiness) {
                    currentState = top;
                    refreshSections();
                    return element.navigateNext();
                }
            }
            return false;
        }
    }

    /**
     * StructureActivity always gets a transparent background; hosts other than the two listed are
     * left unchanged.
     */
    private void updateLoadingView() {
        if (getActivity() instanceof StructureActivity) {
            setTransparentBackground();
        } else if (getActivity() instanceof AddressBookSelectActivity) {
            if (firstLoad) {
                setWhiteBackground();
                firstLoad = false;
            } else {
                setTransparentBackground();
            }
        }
    }

    @Override
    public void onDialogBackPressed() {
        cancelPending();
    }


    @Override
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getChildTop(int position) {
        // getChildAt takes the index of an attached child view, not an adapter position; a missing
        // child reports a top of 0.
        View view = recyclerView.getChildAt(position);

        return view == null ? 0 : view.getTop();
    }

    @Override
    public void showRange(int position, int offset) {
        // A position and offset of both 0 leaves the scroll where it is instead of scrolling to
        // the top.
        if (position != 0 || offset != 0) {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    @Override
    public void showItems(int position, int count, List<DataSource> items) {
        // position and count are ignored; search mode is closed first and the adapter's items are
        // replaced as a whole.
        leaveSearchMode();
        updateLoadingView();

        sectionAdapter.setItems(items);
        sectionAdapter.refresh();
    }

    @Override
    public void showMessage(int type, String message) {
        if (pickListener != null) {
            pickListener.showTip(type, message);
        }
    }

    @Override
    public void updateSelection(int position, List<? extends AddressBookNode> selected,
            boolean isScrolling) {

        // 刷新数据
        int selectCount = pickListener.getSelectedCount();
        // Scrolling takes the remaining room, capped at selected.size() + 2; otherwise it is
        // selected.size() + 2. Example: limit 50, 10 already chosen, 3 in selected, scrolling
        // gives 40, which is capped to 5.
        int toRemove = maxSelectCount - selectCount;

        if (!isScrolling) {
            toRemove = selected.size() + 2;
        }

        int maxRemove = 2 + selected.size();
        if (toRemove > maxRemove) {
            toRemove = maxRemove;
        }

        // Works from the last adapter index with operation code 100.
        sectionAdapter.addItems(recyclerView, sectionAdapter.getItems().size() - 1, toRemove,
                100, isScrolling);

        if (pickListener != null) {
            pickListener.setData(selected, isScrolling);
        }
    }

    @Override
    public void onItemChecked(SearchResultAdapter adapter, boolean isChecked, AddressBookNode node) {
        // Reports the change to pickListener first, then updates two items from the end of the
        // list with code 102.
        pickListener.notifyNode(isChecked, node);
        sectionAdapter.addItems(recyclerView, sectionAdapter.getItems().size() - 1, 2,
                102, adapter);
    }

    @Override
    public void onTeamNodeChecked(boolean isChecked, TeamNode teamNode) {
        pickListener.notifyTeam(isChecked, teamNode);
    }

    @Override
    public void onIdChecked(boolean isChecked, String email) {
        pickListener.onIdChecked(isChecked, email);
    }

    @Override
    public void onUserSelected(long oid, String name) {
        // Details open only in mode 1 with the repository initialized; the page's position is
        // saved before leaving.
        cancelPending();
        if (mode == 1 &&
                AddressBookRepository.getInstance().isInitialized()) {
            if (currentState != null) {
                currentState.savePosition();
            }
            AddressUserDetailActivity.startUserDetail(getActivity(), oid);
        }
    }

    @Override
    public void onTeamNodeClicked(TeamNode node) {
        // 如果不是聊天，就是跳转到群成员页面
        if (AddressBookIntents.isModeOne(mode)) {
            if (currentState != null) {
                currentState.savePosition();
            }
            openChat(node);
        } else if (AddressBookIntents.isModeTwo(mode)) {
            // 这个是用来选择群的
            openTeamState(node);
        }
    }

    @Override
    public boolean isIdDisabled(String itemId) {
        return pickListener.isDisabled(itemId);
    }

    @Override
    public boolean isIdSelected(String itemId) {
        return pickListener.isSelected(itemId);
    }

    @Override
    public boolean isItemSelected(String itemId) {
        // A null id set counts as nothing selected.
        return pickListener.getSelectedIds() == null ? false : pickListener.getSelectedIds().contains(itemId);
    }

    @Override
    public void onRemoveItem(String deptId, String deptName) {
        // These five row callbacks each map to a push helper whatever their names: remove opens
        // discussions, edit teams, add an organization page, link a sub-department and open
        // favorites.
        pushDiscussion(deptId, deptName);
    }

    @Override
    public void onEditItem(String deptId, String deptName) {
        pushTeam(deptId, deptName);
    }

    @Override
    public void onAddItem(String deptId, String deptName) {
        pushStructure(deptId, deptName);
    }

    @Override
    public void onLinkItem(String deptId, String deptName) {
        pushDept(deptId, deptName);
    }

    @Override
    public void onOpenItem(String deptId, String deptName) {
        pushFavorites(deptId, deptName);
    }

    @Override
    public void setSelectable(boolean isSelectable) {
        // 第一次切换不显示loading
        firstLoad = isSelectable;
    }

    @Override
    public void setEditable(boolean isEditable) {
        if (pickListener != null) {
            pickListener.setVisible(isEditable);
        }
    }

    @Override
    public void setSearchMode(boolean isSearchMode) {
        // The search-mode flag goes straight to the path bar's visibility.
        pickListener.setPathGalleryVisible(isSearchMode);
    }

    @Override
    public void setHeader(PathItem pathItem) {
        if (pickListener != null) {
            pickListener.addItem(pathItem);
        }
    }

    @Override
    public void setPage(BaseBusiness state) {
        getActivity();
        // Together with showParentDepts this is the only place pages join the stack; the push
        // helpers depend on it.
        currentState = state;
        stateStack.push(state);
    }

    /** 退栈到与路径项对应的状态 */
    public void popToPath(PathItem pathItem, int pathLength) {
        // Runs only when the current page has a scroll position. Pages are popped until the top's
        // serverId matches the path item or the top has no position. The bottom page is never
        // popped and is reused when nothing matches.
        if (currentState.scrollPosition != null) {
            BaseBusiness top = null;
            if (!stateStack.isEmpty()) {
                top = stateStack.peek();
            }
            BaseBusiness target;
            while (true) {
                if (top == null || top.scrollPosition == null
                        || top.scrollPosition.serverId.equals(pathItem.serverId)) {
                    target = top;
                    break;
                }
                if (stateStack.size() == 1) {
                    target = top;
                    break;
                }
                stateStack.pop();
                top = stateStack.peek();
            }
            // With an empty stack target is null and currentState keeps the page it had, which is
            // then reloaded.
            if (target != null) {
                currentState = target.createFor(this);
            }
            // The previous page's work is stopped and the adapter emptied before load(true).
            // Example: stack Root, A, B and a path item for A's serverId pops B and reloads A.
            cancelPending();
            refreshSections();
            currentState.load(true);
        }
    }

    @Override
    public void showEmptyHint(boolean isDiscussion, boolean isShow) {
        if (isShow) {
            setWhiteBackground();
            // The discussion flag picks which empty-hint text is shown while the list is hidden.
            int hintMessageId = isDiscussion ?
                    R.string.contact_discussion_empty_hint : R.string.contact_multi_sessions_empty_hint;
            hintView.setText(hintMessageId);
            hintView.setVisibility(View.VISIBLE);
            multiSessionEmptyStub.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.GONE);
            multiSessionEmptyStub.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmptyFavorites(boolean show) {
        if (show) {
            setWhiteBackground();
            emptyFavoriteStub.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyFavoriteStub.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reopenDepartment(String pathName, String serverId) {
        // Pops pages up to and including the first MyDeptBusiness, or until the stack is empty,
        // then fetches the parent chain again to rebuild from there.
        while (true) {
            if (stateStack.size() == 0) {
                break;
            }
            BaseBusiness element = stateStack.pop();
            if (element instanceof MyDeptBusiness) {
                currentState = stateStack.isEmpty() ? null : stateStack.peek();
                break;
            }
        }

        fetchDepartment(serverId, pathName);
    }

    @Override
    public void finishLoadMore() {
        if (loadMoreListener != null) {
            // Hides the footer that onLoadMore uncovered.
            Log.d("DataSelectFragment", "loadMoreFinish");
            loadMoreListener.hideLoadMore();
        }
    }

    @Override
    public void leaveSearchMode() {
        if (pickListener != null && pickListener.isSearchMode()) {
            pickListener.hideSearchFragment();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Dismiss runs only when the dialog is showing and the activity is alive.
        if (loadingDialog != null && getActivity() != null
                && !getActivity().isFinishing()) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void showLoadingDialog() {
        if (loadingDialog != null && getActivity() != null
                && !getActivity().isFinishing()) {
            loadingDialog.show();
        }
    }

    public void reopenStructure(String serverId, String firstName) {
        // The selection is cleared before the department chain is rebuilt.
        pickListener.clear();
        fetchDepartment(serverId, firstName);
    }

    public void fetchDepartment(String serverId, final String firstName) {
        // A successful result goes to showParentDepts; a result whose isSuccess is false is
        // ignored, and an error shows a toast only when no network is available.
        AddressBookRepository.getInstance().getService()
                .fetchMember(serverId, new ApiCallback<ParentDeptListResult>() {
                    @Override
                    public void onSuccess(ParentDeptListResult result) {
                        if (result != null && result.isSuccess()) {
                            showParentDepts(result.getParentDepts(), serverId, firstName);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            ToastUtil.showToastRes(BaseApplication.getInstance(),
                                    R.string.public_network_invalid);
                        }
                    }
                });
    }

    @Override
    public void setPagePosition(int position, int offset) {
        // Stores the position on the top page. Does nothing when the stack is empty.
        if (!stateStack.isEmpty()) {
            stateStack.peek().setPosition(position, offset);
        }
    }

    @Override
    public ItemProvider getItemProvider() {
        return dataSource;
    }

    @Override
    public String getSearchText() {
        // Returns the group id read from the arguments.
        return groupId;
    }

    @Override
    public void clearSelection() {
        if (pickListener != null) {
            pickListener.clear();
        }
    }

    @Override
    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        multiSessionEmptyStub.setVisibility(View.GONE);
        emptyFavoriteStub.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    @Override
    public void scrollToTop() {
        layoutManager.scrollToPositionWithOffset(0, 0);
        // 滑到顶部
    }

    @Override
    public void clearItems() {
        // Same steps as refreshSections.
        sectionAdapter.release();
        sectionAdapter.refresh();
    }

    @Override
    public void insertItem(DataSource item) {
        // 分组添加数据
        updateLoadingView();
        sectionAdapter.insertItem(item);
        sectionAdapter.refresh();
    }

    @Override
    public void addItem(DataSource item) {
        updateLoadingView();
        sectionAdapter.addItem(item);
        sectionAdapter.refresh();
    }

    // 分页控制
    public void loadMore(String searchMode) {
        // Covers every visible row; for example, first 4 and last 12 give 9 items, sent with code
        // 101 and the search mode string.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int toRemove = last - first + 1;
        sectionAdapter.removeItems(recyclerView, first, toRemove,
                101, false, searchMode);
    }

    public void refreshSections() {
        // Called after most pops, before the popped page's navigateNext runs.
        sectionAdapter.release();
        sectionAdapter.refresh();
    }

    public boolean popStateFinishing() {
        // The activity is finished when a MyDeptBusiness is popped inside StructureActivity, but
        // the pop, refresh and navigateNext still run.
        cancelPending();
        if (stateStack.isEmpty()) {
            return false;
        }
        BaseBusiness popped = stateStack.pop();
        if (popped instanceof MyDeptBusiness) {
            if (getActivity() instanceof StructureActivity) {
                getActivity().finish();
            }
        }
        if (stateStack.isEmpty()) {
            currentState = null;
        } else {
            currentState = stateStack.peek();
        }
        refreshSections();
        return popped.navigateNext();
    }

    public void openTeamState(final TeamNode node) {
        cancelPending();
        // The member page is linked to currentState and reloaded only when it differs from the
        // current page.
        BaseBusiness state = new TeamMemListBusiness(this, node, currentState);
        if (currentState == null || !currentState.equals(state)) {
            state.reload();
        }
    }

    public boolean navigateBack() {
        // Branches are tested in this order, so a page that matches several types takes the first
        // one. A SubDeptBusiness goes back to the nearest StackBusiness when any exists, otherwise
        // to the root page.
        BaseBusiness back = currentState;
        cancelPending();
        if (back instanceof SubDeptBusiness) {
            return popToDepartment(hasDeptState());
        } else if (back instanceof StackBusiness) {
            return popBackState(back);
        } else if (back instanceof MyDeptBusiness) {
            return popStateAndRefresh();
        } else {
            BaseBusiness popped = stateStack.pop();
            if (stateStack.isEmpty()) {
                currentState = null;
            } else {
                currentState = stateStack.peek();
            }

            refreshSections();
            return popped.navigateNext();
        }
    }

    public boolean handleBack() {
        // Returning false lets the host handle back. From user details, with baseStackSize 4, a
        // stack of 6 pops, while a stack of 4 resets the bound to 0 and returns false.
        if (stateStack.isEmpty()) {
            return false;
        }
        if (isFromUserDetail) {
            if (stateStack.size() > baseStackSize) {
                return navigateBack();
            } else {
                baseStackSize = 0;
                return false;
            }
        } else {
            return navigateBack();
        }
    }

    public BaseBusiness getCurrentState() {
        return currentState;
    }

    public void setTransparentBackground() {
        DimWatermarkDrawable.setTransparentBackground((ViewGroup) rootView);
    }

    public void setWhiteBackground() {
        DimWatermarkDrawable.setWhiteBackground((ViewGroup) rootView);
    }

    public boolean isSubDeptState() {
        return currentState != null && currentState instanceof SubDeptBusiness;
    }

    private boolean hasDeptState() {
        // True when any page on the stack, not just the top, is a StackBusiness.
        for (BaseBusiness s : stateStack) {
            if (s instanceof StackBusiness) {
                return true;
            }
        }
        return false;
    }

    private void cancelPending() {
        // Stops the current page's work and clears the search provider; both steps are skipped on
        // null.
        if (currentState != null) {
            currentState.stop();
        }
        if (dataSource != null) {
            dataSource.clear();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.addressbook_dataselect_fragment;
    }

    @Override
    void initViews(View view) {
        bindViews(view);

        // A mode argument of 0 or a missing one keeps the default 2. Mode is settled before
        // setupRecyclerView and readArguments, which both pass it on.
        if (getArguments().getInt("mode") != 0) {
            mode = getArguments().getInt("mode");
        }
        this.rootView = view;
        loadingDialog = new SwipeProgressDialog(getActivity(), R.style.CustomDialog);
        loadingDialog.setBackPressedListener(this);
        setupRecyclerView();
        readArguments();
    }

    protected void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        multiSessionEmptyStub = view.findViewById(R.id.multi_session_empty_stub);
        hintView = (TextView) view.findViewById(R.id.hint);
        emptyFavoriteStub = view.findViewById(R.id.empty_favorite_stub);
    }

    protected void readArguments() {
        serverId = getArguments().getString("serverId");
        name = getArguments().getString("name");
        isFromUserDetail = getArguments().getBoolean("is_from_user_detail", false);
        deptPathName = getArguments().getString("dept_path_name");

        // maxSelectCount falls to 0 when this key is absent.
        maxSelectCount = getArguments().getInt("max_select_count");
        groupId = getArguments().getString("group_id");

        // 创建专属数据源
        dataSource = new ProviderHolder(mode).getProvider();
        openInitialState();
    }

    protected void openInitialState() {
        // Empty serverId opens the root page, user-detail entry rebuilds the chain, and four fixed
        // ids open their lists; any other serverId opens nothing.
        if (TextUtils.isEmpty(serverId)) {
            pushRootState();
        } else {
            if (isFromUserDetail) {
                reopenStructure(serverId, name);
            } else if (serverId.equals("structure")) {
                pushStructure(serverId, name);
            } else if (serverId.equals("team")) {
                pushTeam(serverId, name);
            } else if (serverId.equals("discussion")) {
                pushDiscussion(serverId, name);
            } else if (serverId.equals("favorite")) {
                pushFavorites(serverId, name);
            }
        }

    }

    protected void pushRootState() {
        // Unlike the other push helpers, this one does not call cancelPending first.
        BaseBusiness state = new RootDeptBusiness(this);
        if (currentState == null || !currentState.equals(state)) {
            state.reload();
        }
    }

    /**
     * push一个部门链接的状态
     * 
     * @param sid
     *            服务器id
     */
    protected void pushDept(String sid, String name) {
        cancelPending();
        // The new page is linked to currentState; reload is skipped when an equal page is already
        // current, so opening the same item twice does not reload it.
        BaseBusiness state = new SubDeptBusiness(this, sid, name, currentState);
        if (currentState == null || !currentState.equals(state)) {
            state.reload();
        }
    }

    /** push一个组织状态 */
    protected void pushStructure(String sid, String name) {
        cancelPending();
        BaseBusiness state = new MyDeptBusiness(this, sid, name, currentState);
        if (currentState == null || !currentState.equals(state)) {
            state.reload();
        }
    }

    protected void pushDiscussion(String sid, String name) {
        cancelPending();
        // true builds the discussion list; pushTeam passes false for the team list.
        BaseBusiness state = new ContactListPage(this, true, sid, name, currentState);
        if (currentState == null || !currentState.equals(state)) {
            state.reload();
        }

    }

    protected void pushTeam(String sid, String name) {
        cancelPending();
        BaseBusiness state = new ContactListPage(this, false, sid, name, currentState);
        if (currentState == null || !currentState.equals(state)) {
            state.reload();
        }
    }

    protected void pushFavorites(String sid, String name) {
        cancelPending();
        // The favorites entry is served by a CompanyBusiness page.
        BaseBusiness state = new CompanyBusiness(this, sid, name, currentState);
        if (currentState == null || !currentState.equals(state)) {
            state.reload();
        }
    }

    @Override
    public int getSelectedCount() {
        return pickListener.getSelectedCount();
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    @Override
    public int getSelectLimit() {
        return maxSelectCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this fragment to the team listener's onSuccess, which onDestroy pairs with
        // onFailure.
        IMManager.getInstance().getTeamListener().onSuccess(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMManager.getInstance().getTeamListener().onFailure(this);
    }

    @NeededForReflection
    public void onEventMainThread(TeamEvent event) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the visible page react each time the fragment comes back to the front.
        if (currentState != null) {
            currentState.onShow();
        }
    }

    void setupRecyclerView() {
        // HeaderFooterAdapter needs a DelegateSectionAdapter, so the factory's adapter must be one
        // or the cast throws ClassCastException.
        sectionAdapter = ContactAdapterFactory.createTreeAdapter(items, mode, this);
        layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new HeaderFooterAdapter((DelegateSectionAdapter) sectionAdapter, layoutManager);

        recyclerView.setAdapter(adapter);
        // The footer is inflated without a parent and passed to the load-more listener, which
        // shows and hides it.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
        adapter.setFooterView(footerView);

        // 插入尾部
        loadMoreListener = new PullRefreshListener(null, footerView) {

            @Override
            public void onRefresh(int lastVisibleItem, int total) {
            }

            @Override
            public void onLoadMore(int lastVisibleItem, int total) {
                // 滑动置底 上拉加载
                if (currentState != null) {
                    // Reaching the bottom calls the current page's onBack; finishLoadMore hides
                    // the footer afterwards.
                    currentState.onBack();
                }
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    protected boolean isTeamOrDiscussion() {
        return isCurrentTeamOrDiscussion();
    }

    /** 当前是群和或者讨论组 */
    protected boolean isCurrentTeamOrDiscussion() {
        boolean isTeamOrDiscussion = false;
        // True only when the current page's saved serverId is "team" or "discussion", the same ids
        // openInitialState uses for those lists.
        if (currentState != null && currentState.scrollPosition != null) {
            String sid = currentState.scrollPosition.serverId;
            if ("discussion".equals(sid)
                    || "team".equals(sid)) {
                isTeamOrDiscussion = true;
            }
        }

        return isTeamOrDiscussion;
    }
}
