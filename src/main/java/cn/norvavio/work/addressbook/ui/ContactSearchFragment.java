/*
 * Runs contact search in two layers inside one fragment: a primary list filled by
 * SearchDataManager from text typed in the first toolbar, and a secondary list filled by
 * SearchController, opened by a "more" item or a saved record. The secondary list pages through
 * LoadStateAdapter, which feeds offset and count back to the controller. The two layers share the
 * keywords query (primary) and searchText (secondary), and a searchSuspended flag that both
 * toolbars check before searching. Clicks on results are routed by mode to other screens, to
 * adapterListener, or to pickListener when the fragment serves a picker.
 */
package cn.norvavio.work.addressbook.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.adapter.ContactAdapterFactory;
import cn.norvavio.work.addressbook.ui.adapter.SearchBar;
import cn.norvavio.work.addressbook.ui.adapter.listener.ContactListCallback;
import cn.norvavio.work.addressbook.ui.adapter.listener.LoadStateAdapter;
import cn.norvavio.work.addressbook.ui.adapter.listener.NodeListener;
import cn.norvavio.work.addressbook.ui.adapter.listener.SearchListener;
import cn.norvavio.work.addressbook.ui.search.SearchController;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.addressbook.ui.search.SearchResultHolder;
import cn.norvavio.work.addressbook.ui.widget.ContactToolbar;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.FileNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.PubServiceNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchMoreNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchUserNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.publicservice.beans.PublicService;
import cn.norvavio.work.base.publicservice.db.PublicServiceDao;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.KeyboardUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.base.widget.adapter.DelegateSectionAdapter;
import cn.norvavio.work.base.widget.adapter.HeaderFooterAdapter;
import cn.norvavio.work.base.widget.adapter.ISectionAdapter;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.impub.IMManager;

import java.util.List;

/**
 * 通讯录搜索 Fragment 封装搜索的功能
 *
 */
public class ContactSearchFragment extends AddressBookBaseFragment implements ContactListCallback, NodeListener {
    /**
     * Defaults to 1 and is replaced only by a non-zero "mode" argument in readArguments. The
     * AddressBookIntents mode checks on it choose what a click on a department or team does.
     */
    private int mode = 1;
    //当由选择调起时,设置为true
    private boolean sessionMode = false;
    /**
     * Read from the arguments and used only when a file result is opened.
     */
    private boolean enterSearchMode = false;
    private RecyclerView searchList;//主搜索列表
    private TextView notMatchHint;//主搜索提示框
    private TextView secNotMatchHint;//次要搜索提示框
    private ContactToolbar adSearchToolbar;//主要toolbar
    private ContactToolbar secSearchToolbar;//次要toolbar
    private RelativeLayout firSearchLayout;//主要搜索页面
    private RelativeLayout secSearchLayout;//次要搜索页面
    private RecyclerView secSearchList;//次要搜索列表
    private View searchRecordFooter;//次要搜索footer
    /**
     * Created in initFilter, so it stays null until initViews has run; resetSearchState relies on
     * that null check.
     */
    private SearchDataManager searchPresenter;

    @Override
    public int getSelectedCount() {
        // Outside a picker (no pickListener) the count is 0.
        return pickListener != null ? pickListener.getSelectedCount() : 0;
    }

    private SearchController recordSearchController;
    /**
     * While true, text changes in either toolbar start no search. Nothing in this class sets it
     * true; showRecordDetail and showSearchRecord set it back to false 1000 ms after they fill the
     * toolbars.
     */
    private boolean searchSuspended;

    public SearchDataManager getSearchPresenter() {
        return searchPresenter;
    }

    public SearchController getRecordPresenter() {
        return recordSearchController;
    }

    public boolean isSearchSuspended() {
        return searchSuspended;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible and not suspended, focuses and resets the first toolbar, shows only
        // the primary layer and closes the secondary controller. On hiding, resetSearchState
        // clears everything. Becoming visible while suspended changes nothing.
        if (!hidden && !isSearchSuspended()) {
            adToolbarHelper.requestSearchFocus();
            adToolbarHelper.reset(true);
            secSearchLayout.setVisibility(View.GONE);
            firSearchLayout.setVisibility(View.VISIBLE);
            recordSearchController.close();
        } else if (hidden) {
            resetSearchState();
        }
    }

    @Override
    public int getSelectLimit() {
        return pickListener != null ? pickListener.getSelectLimit() : Integer.MAX_VALUE;
    }

    @Override
    public void setSearchResult(boolean appendMode, List<AddressBookNode> groupDataSource) {
        // The load-more footer is hidden on every call, but items are replaced and refreshed only
        // when appendMode is true; with false the list keeps its old items.
        secScrollListener.hideLoadMore();
        if (appendMode) {
            secSearchAdapter.setItems(groupDataSource);
            secSearchAdapter.refresh();
        }
    }

    @Override
    public void appendItems(List<AddressBookNode> pageItems) {
        // setItems replaces what the secondary adapter holds with this page list, and refresh
        // redraws it.
        secSearchAdapter.setItems(pageItems);
        secSearchAdapter.refresh();
    }

    /**
     * 次要搜索的关键字
     */
    private String searchText;
    /**
     * Defaults to 63 (0x3f, the six low bits set). A non-zero "search_type" argument replaces it,
     * and initFilter may then clear bits before SearchDataManager receives it. The value 4 also
     * selects the team hint and the team click path.
     */
    private int searchType = 63;

    @Override
    public void setGroups(List<DataSource> groups) {
        searchAdapter.setItems(groups);
        searchAdapter.refresh();
    }

    @Override
    public boolean isSelected(String query) {
        return pickListener != null ? pickListener.isDisabled(query) : false;
    }

    @Override
    public void setLoading(boolean active) {
        // Despite its name this only toggles notMatchHint; searchPrimary passes true when the
        // query is made only of spaces.
        notMatchHint.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * readArguments reads these keys back; a 0 for mode or searchType leaves the defaults 1 and 63
     * in place.
     */
    public static ContactSearchFragment newInstance(int mode, boolean enterSearchMode, int searchType) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("search_type", searchType);
        args.putBoolean("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", enterSearchMode);
        ContactSearchFragment fragment = new ContactSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initSearchList(int mode) {
        searchAdapter = ContactAdapterFactory.createSearchAdapter(this, mode);
        searchLayoutManager = new LinearLayoutManager(getContext());
        searchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchList.setLayoutManager(searchLayoutManager);
        // The factory's ISectionAdapter wraps the real adapter, so getAdapter is cast for
        // RecyclerView.
        searchList.setAdapter((RecyclerView.Adapter) searchAdapter.getAdapter());
    }

    /**
     * Needs searchRecordFooter and secSearchList from initSecLayout, so it must run after it.
     */
    private void initSecSearchList(int mode) {
        // Relies on searchRecordFooter and secSearchList, which initSecLayout sets, so it must run
        // after it.
        secSearchAdapter = ContactAdapterFactory.createSearchHolderAdapter(this, mode);
        secLayoutManager = new LinearLayoutManager(getContext());
        secLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        secSearchList.setLayoutManager(secLayoutManager);
        // Wrapping in HeaderFooterAdapter puts searchRecordFooter below the results; it is the
        // same view LoadStateAdapter shows and hides as the load-more footer.
        secWrapperAdapter = new HeaderFooterAdapter((DelegateSectionAdapter) secSearchAdapter, secLayoutManager);
        secWrapperAdapter.setFooterView(searchRecordFooter);
        secSearchList.setAdapter(secWrapperAdapter);
    }

    private ISectionAdapter searchAdapter;
    private ISectionAdapter secSearchAdapter;

    private LinearLayoutManager searchLayoutManager;
    private LinearLayoutManager secLayoutManager;

    private HeaderFooterAdapter secWrapperAdapter;

    @Override
    void initViews(View view) {
        // Order matters: arguments first because mode, sessionMode and searchType feed later
        // steps; layouts before lists because the lists need the found views; the first toolbar
        // before the second because initSecToolbar calls adToolbarHelper.disableInput; the filter
        // after the toolbars, so getSearchHint sees searchType before masking.
        readArguments();
        initFirstLayout(view);
        initSecLayout(view);
        initSearchList(mode);
        initSecSearchList(mode);
        initFirstToolbar();
        initSecToolbar();
        initFilter();
        initRecordPresenter();
    }

    @Override
    int getLayoutId() {
        return R.layout.addressbook_search_fragment;
    }

    private void initFirstLayout(View view) {
        firSearchLayout = (RelativeLayout) view.findViewById(R.id.fir_search_layout);
        adSearchToolbar = (ContactToolbar) view.findViewById(R.id.ad_search_toolbar);
        searchList = (RecyclerView) view.findViewById(R.id.ad_search_list);
        notMatchHint = (TextView) view.findViewById(R.id.ad_not_match_hint);
        // scrollListener is a field set at construction, so it already exists here; it hides the
        // first toolbar's keyboard on scroll, and GlideScrollListener pauses image loads while
        // moving.
        searchList.addOnScrollListener(new GlideScrollListener());
        searchList.addOnScrollListener(scrollListener);
    }

    private void initSecLayout(View view) {
        secSearchLayout = (RelativeLayout) view.findViewById(R.id.sec_search_layout);
        secNotMatchHint = (TextView) view.findViewById(R.id.adsec_not_match_hint);
        secSearchList = (RecyclerView) view.findViewById(R.id.adsec_search_list);
        // Inflated with no parent; it joins the view tree only as the footer of secWrapperAdapter.
        searchRecordFooter = LayoutInflater.from(getActivity()).inflate(
                R.layout.addressbook_searchrecord_list_footer,
                null);
        secSearchToolbar = (ContactToolbar) view.findViewById(R.id.adsec_search_toolbar);
        // Paging for the secondary list: onLoadMore hands offset and count to
        // recordSearchController, dragging hides the secondary keyboard and disables its input,
        // and onRefresh does nothing.
        secScrollListener = new LoadStateAdapter(null, searchRecordFooter) {
            @Override
            public void onRefresh(int count, int total) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        secToolbarHelper.hideKeyboard();
                        secToolbarHelper.disableInput();
                        break;
                }
            }

            @Override
            public void onLoadMore(int offset, int count) {
                recordSearchController.loadMore(offset, count);
            }
        };
        //滑动时关闭软键盘
        secSearchList.addOnScrollListener(scrollListener);
        // The secondary list also carries scrollListener, so scrolling it acts on the first
        // toolbar's keyboard too.
        secSearchList.addOnScrollListener(secScrollListener);
        secSearchList.addOnScrollListener(new GlideScrollListener());
    }

    private SearchBar adToolbarHelper;

    private void initFirstToolbar() {
        // sessionMode is true in modes two and three, as set in readArguments.
        adToolbarHelper = new SearchBar(getContext(), adSearchToolbar, sessionMode);
        adToolbarHelper.addListener(new SearchListener() {
            @Override
            public void onClearQuery() {
                // Clearing the primary query leaves the screen: in a picker the state is reset and
                // the picker closed, otherwise the state is reset and the hosting activity
                // finished.
                if (pickListener != null) {
                    resetSearchState();
                    pickListener.close();
                } else {
                    resetSearchState();
                    getActivity().finish();
                }
            }

            @Override
            public void onQueryChanged(CharSequence s) {
                String query = s.toString();
                // Each text change runs a fresh primary search unless searching is suspended.
                if (!isSearchSuspended()) {
                    searchPrimary(query);
                }
            }
        });
        adToolbarHelper.setHint(getSearchHint());
        adToolbarHelper.requestSearchFocus();
    }

    private void initFilter() {
        if (!CompanySettingsUtils.getInstance().isImEnabled()) {
            // When IM is off, 0x37 clears bit 0x08; when file search is off, 0x3d clears bit 0x02;
            // both masks also clear any bit above 0x3f. For example 63 with both off becomes 63 &
            // 0x37 = 55, then 55 & 0x3d = 53.
            searchType &= 0x37;
        }
        if (!CompanySettingsUtils.getInstance().isFileSearchEnabled()) {
            searchType &= 0x3d;
        }
        // The manager gets the final mask and the fragment as its adapter.
        searchPresenter = new SearchDataManager(searchType);
        searchPresenter.setActivity(getActivity());
        searchPresenter.setAdapter(this);
    }

    private SearchBar secToolbarHelper;
    private LoadStateAdapter secScrollListener;

    private void initSecToolbar() {
        secToolbarHelper = new SearchBar(getContext(), secSearchToolbar, sessionMode);
        secToolbarHelper.addListener(new SearchListener() {
            @Override
            public void onClearQuery() {
                // In a picker this matches the first toolbar; without one the activity is finished
                // without calling resetSearchState.
                if (pickListener != null) {
                    resetSearchState();
                    pickListener.close();
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onQueryChanged(CharSequence s) {
                String query = s.toString();
                //执行查询
                if (!searchSuspended) {
                    searchRecords(query);
                }
            }
        });
        secToolbarHelper.getBackButton().setVisibility(View.VISIBLE);
        secToolbarHelper.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSecondarySearch();
            }
        });
        // setPadding takes pixels, so this is an 8 px left inset whatever the screen density.
        secToolbarHelper.getToolbarLayout().setPadding(8,
                0, 0, 0);
        // Runs after initFirstToolbar, which requested focus on the first toolbar.
        adToolbarHelper.disableInput();
    }

    private void initRecordPresenter() {
        recordSearchController = new SearchController();
        recordSearchController.setActivity(getActivity());
        recordSearchController.setAdapter(this);
    }

    private String getSearchHint() {
        // Only a searchType of exactly 4, read before initFilter masks it, gives the team hint;
        // any other value gives an empty hint.
        return searchType == 4 ? getResources().getString(R.string.addressbook_search_hint_team) : "";
    }

    /**
     * 由显示次要结果列表跳转回来
     */
    private void hideSearchResults() {
        // Returns to the primary layer: the slide-out animation starts while the secondary layer
        // is set GONE at once, the controller is closed, the primary adapter redrawn and the
        // load-more footer hidden.
        secToolbarHelper.disableInput();
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.addressbook_slide_fragment_horizontal_right_out);
        secSearchLayout.startAnimation(animationSet);
        secSearchLayout.setVisibility(View.GONE);
        firSearchLayout.setVisibility(View.VISIBLE);
        adToolbarHelper.disableInput();
        recordSearchController.close();
        searchAdapter.refresh();
        secScrollListener.hideLoadMore();
    }

    public void onRecordSelected(SearchResultHolder group) {
        // A null holder is ignored; a holder without more results goes back to the primary layer
        // (showSearchRecord), one with more opens the secondary layer (showRecordDetail).
        if (group != null) {
            if (!group.hasMore()) {
                showSearchRecord(group);
            } else {
                showRecordDetail(group);
            }
        }
    }

    public void searchRecords(String query) {
        // Each call restarts the secondary search and hides the footer. Spaces are removed: "a b"
        // searches "ab" from offset 0 with SearchController.pageSize items, while "  " becomes
        // empty, hides the list and shows secNotMatchHint. An empty query shows the list and hides
        // the hint without searching.
        recordSearchController.refresh();
        secScrollListener.hideLoadMore();
        if (TextUtils.isEmpty(query)) {
            setSecondaryListVisible(true);
            setEmpty(false);
        } else {
            setSecondaryListVisible(true);
            setEmpty(false);
            searchText = query.replace(" ", "");
            if (!TextUtils.isEmpty(searchText)) {
                recordSearchController.search(searchText, 0, SearchController.pageSize);
            } else {
                //没有内容时显示提示
                setSecondaryListVisible(false);
                setEmpty(true);
            }
        }
    }

    public void showRecordDetail(SearchResultHolder group) {
        // Rebuilds the secondary layer from a saved holder: the primary layer is hidden, both
        // keywords and toolbar texts come from the holder, and the controller and presenter are
        // reloaded with its nodes, more item, items and groups. Input is disabled 10 ms later and
        // the suspension cleared after 1000 ms.
        hideKeyboard();
        firSearchLayout.setVisibility(View.GONE);
        adToolbarHelper.setText(group.getKeyword());
        setGroups(group.getItems());
        setQuery(group.getKeyword());
        setSearchText(group.getTitle());
        recordSearchController.close();
        secSearchLayout.setVisibility(View.VISIBLE);
        secToolbarHelper.setText(group.getTitle());
        recordSearchController.replaceResults(group.getNodes());
        recordSearchController.setupSearch(group.getMoreNode(), searchPresenter);
        searchPresenter.updateGroupData(group.getItems());
        searchPresenter.setSections(group.getGroups());
        RequestBase.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                secToolbarHelper.disableInput();
            }
        }, 10);
        RequestBase.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSearchSuspended(false);
            }
        }, 1000);
    }

    public void showSearchRecord(SearchResultHolder group) {
        // Rebuilds the primary layer from a saved holder: the secondary layer is closed and
        // hidden, and the first toolbar, primary list and presenter get the holder's keyword,
        // items and groups, with the same 10 ms and 1000 ms delayed steps as showRecordDetail.
        secToolbarHelper.hideKeyboard();
        secToolbarHelper.disableInput();
        recordSearchController.close();
        secScrollListener.hideLoadMore();
        secSearchLayout.setVisibility(View.GONE);
        firSearchLayout.setVisibility(View.VISIBLE);
        adToolbarHelper.setText(group.getKeyword());
        setGroups(group.getItems());
        searchPresenter.updateGroupData(group.getItems());
        searchPresenter.setSections(group.getGroups());
        RequestBase.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adToolbarHelper.disableInput();
            }
        }, 10);
        RequestBase.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSearchSuspended(false);
            }
        }, 1000);
    }

    /**
     * 文本改变重置当前状态,页面跳转.重制不必要的变量
     */
    public void resetSearchState() {
        // Before initViews has run searchPresenter and the views are null, so the call does
        // nothing; afterwards it empties both toolbars, closes the secondary controller and
        // returns to the primary layer.
        if (searchPresenter != null) {
            secScrollListener.hideLoadMore();
            secToolbarHelper.clearText();
            recordSearchController.close();
            hideKeyboard();
            secToolbarHelper.hideKeyboard();
            secSearchLayout.setVisibility(View.GONE);
            adToolbarHelper.clearText();
            searchPresenter.resetAll();
            firSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        adToolbarHelper.hideKeyboard();
    }

    @Override
    public void onSearchMoreClicked(final ItemListAdapter list, final SearchMoreNode moreItem) {
        showSearchMoreDelayed(list, moreItem);
    }

    public void dismissSecondarySearch() {
        // With the keyboard up it is hidden first and the layer switch waits 50 ms; otherwise the
        // switch happens at once.
        if (KeyboardUtils.isKeyboardActive(secToolbarHelper.getSearchInput())) {
            secToolbarHelper.hideKeyboard();
            RequestBase.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSearchResults();
                }
            }, 50);
        } else {
            hideSearchResults();
        }
    }

    public void setQuery(String query) {
        // query is the primary keyword with spaces removed; the secondary keyword is searchText,
        // which getKeyword returns.
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setSearchText(String query) {
        this.searchText = query;
    }

    public void setSearchSuspended(boolean b) {
        this.searchSuspended = b;
    }

    public void showSearchMoreDelayed(final ItemListAdapter list, final SearchMoreNode moreItem) {
        // Same pattern as dismissSecondarySearch: hide the keyboard, then open the secondary layer
        // 50 ms later.
        if (KeyboardUtils.isKeyboardActive(adToolbarHelper.getSearchInput())) {
            adToolbarHelper.hideKeyboard();
            RequestBase.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSearchMore(list, moreItem);
                }
            }, 50);
        } else {
            showSearchMore(list, moreItem);
        }
    }

    @Override
    public String getKeyword() {
        return searchText;
    }

    private String query;

    private void showSearchMore(ItemListAdapter list, SearchMoreNode moreItem) {
        // The secondary layer slides in over the primary one with the primary query in its
        // toolbar, and the controller starts with the presenter's items for the more item's parent
        // type. For parent type 7 the controller's loaded count is also raised by the presenter's
        // total. The primary layer is hidden only when the animation ends.
        secSearchLayout.setVisibility(View.VISIBLE);
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.addressbook_slide_fragment_horizontal_right_in);
        secSearchLayout.startAnimation(animationSet);
        secToolbarHelper.setText(query);
        adToolbarHelper.disableInput();
        recordSearchController.replaceResults(searchPresenter.getSectionItems(moreItem.getParentType()));
        if (moreItem.getParentType() == 7) {
            recordSearchController.increaseLoadedCount(searchPresenter.getTotal());
        }
        recordSearchController.setupSearch(moreItem, searchPresenter);
        secLayoutManager.scrollToPosition(0);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                firSearchLayout.setVisibility(View.GONE);
                secToolbarHelper.disableInput();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void refreshRecords() {
        // Only cancels the presenter's running search; no list is cleared here.
        searchPresenter.cancelSearch();
    }

    /**
     * 由用户输入触发的主要搜搜
     *
     * @param newText
     */
    public void searchPrimary(String newText) {
        // Every change first clears the presenter. Empty text shows the list and hides the hint
        // without searching. "a b" sets query to "ab" and searches it; text of only spaces stores
        // an empty query, hides the list and shows notMatchHint through setLoading(true).
        searchPresenter.resetAll();
        if (TextUtils.isEmpty(newText)) {
            setFirstListVisible(true);
            setLoading(false);
        } else {
            setFirstListVisible(true);
            setLoading(false);
            String s = newText.replace(" ", "");
            setQuery(s);
            if (!TextUtils.isEmpty(s)) {
                searchPresenter.search(query);
            } else {
                setFirstListVisible(false);
                setLoading(true);
            }

        }
    }

    @Override
    public void onFileSelected(FileNode file) {

    }

    @Override
    public void onFileClicked(FileNode item) {
        AddressBookRepository.getInstance().getApi().openFile(getActivity(), item, enterSearchMode);
    }

    @Override
    public void onConversationClicked(ConversationNode item) {
        // A conversation with one match opens the chat at that message. Otherwise the record
        // screen opens with searchText when the secondary layer is visible, or with query when it
        // is not.
        if (item.getCount() == 1) {
            AddressBookRepository.getInstance().getApi().openChat(getContext(),
                    item.getConversationType(),
                    item.getTartgetId(),
                    item.getLastMsgId(),
                    true,
                    item.getTitle());
        } else {
            if (isSecondaryVisible()) {
                AddressBookMsgRecordActivity.start(getContext(), item, searchText);
            } else {
                AddressBookMsgRecordActivity.start(getContext(), item, query);
            }
        }
    }

    @Override
    public void onDepartmentClicked(DepartmentNode item) {
        // Needs both id and name. Mode one opens the structure screen; modes two and three pass
        // the department to adapterListener when it is set; any other mode does nothing.
        if (item.getStringId() != null && item.getName() != null) {
            if (AddressBookIntents.isModeOne(mode)) {
                StructureActivity.startStructureFromSearch(getActivity(), item.getStringId(), item.getName());
            } else if (AddressBookIntents.isModeTwo(mode) || AddressBookIntents.isModeThree(mode)) {
                if (adapterListener != null) {
                    adapterListener.onDepartmentSelected(item);
                }
            }
        }
    }

    @Override
    public void onPubServiceClicked(PubServiceNode item) {
        // A null item or bean is ignored.
        if (item != null && item.getBean() != null) {
            PublicService ps = item.getBean();
            IMManager.getInstance().getMessageCache().openStreamByFlag(getContext(),
                    ps.getPublicServiceId(),
                    ps.getName(),
                    false);
        }
    }

    /**
     * Any state change, including back to idle, hides the first toolbar's keyboard and disables
     * its input.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            adToolbarHelper.hideKeyboard();
            adToolbarHelper.disableInput();
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * 负责调起加载图片
     */
    private class GlideScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Does nothing once the activity is gone or finishing; idle resumes Glide requests,
            // every other state pauses them.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (scrollState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    com.bumptech.glide.Glide.with(getActivity()).resumeRequests();
                    break;
                default:
                    com.bumptech.glide.Glide.with(getActivity()).pauseRequests();
                    break;
            }
        }
    }

    @Override
    public void onSearchUserClicked(SearchUserNode item) {
        //去匹配的聊天页面
        if (CompanySettingsUtils.getInstance().isImEnabled()) {
            IMManager.getInstance().getMessageCache().openStreamByFlag(getActivity(),
                    item.getUserId(), item.getRealName(), false);
        } else {
            AddressUserDetailActivity.startUserDetail(getActivity(), Long.valueOf(item.getUserId()));
        }
    }

    @Override
    public PublicServiceDao getPubService() {
        return PublicServiceDao.getInstance(getContext());
    }

    @Override
    public void onTeamClicked(final TeamNode item) {
        if (item != null) {
            // Mode one with searchType 4 updates the team directly. Other mode-one searches decode
            // the id, load the team and open its chat with a flag from the decoded contact type,
            // using openStreamAuto when IM is off; a failed result, a missing team or an error
            // shows the team-deleted toast. Mode two forwards to adapterListener; other modes do
            // nothing.
            if (AddressBookIntents.isModeOne(mode)) {
                if (searchType == 4) {
                    AddressBookRepository.getInstance().getApi().updateTeam(item, false, getContext());
                } else {
                    final DecodedId idInfo = ContactIdCodec.decodeId(item.getTeamId());
                    TeamInfoData.getInstance().loadTeamInfo(item.getTeamId(), new ApiCallback<TeamResult>() {
                        @Override
                        public void onSuccess(TeamResult teamResult) {
                            if (teamResult != null && teamResult.getTeam() != null && teamResult.isSuccess()) {
                                if (CompanySettingsUtils.getInstance().isImEnabled()) {
                                    IMManager.getInstance().getMessageCache().openStreamByFlag(getContext(),
                                            item.getTeamId(), item.getName(), TypeCheckUtils.toChatFlag(idInfo.contactType));
                                } else {
                                    IMManager.getInstance().getMessageCache().openStreamAuto(getActivity(),
                                            item.getTeamId(), item.getName(), TypeCheckUtils.toChatFlag(idInfo.contactType));
                                }
                            } else {
                                String s = String.format(getContext().getResources().getString(R.string.addressbook_team_deleted), item.getName());
                                ToastUtil.showToastString(getContext(), s);
                            }
                        }

                        @Override
                        public void onError(String errString) {
                            String s = String.format(getContext().getResources().getString(R.string.addressbook_team_deleted), item.getName());
                            ToastUtil.showToastString(getContext(), s);
                        }
                    });
                }
            } else if (AddressBookIntents.isModeTwo(mode)) {
                if (adapterListener != null) {
                    adapterListener.onTeamSelected(item);
                }
            }
        }
    }

    @Override
    public void onTeamChecked(boolean checked, TeamNode item) {
        // Check events reach the picker only when one is attached.
        if (pickListener != null) {
            pickListener.notifyTeam(checked, item);
        }
    }

    @Override
    public void onContactChecked(boolean checked, AddressBookNode node) {
        if (pickListener != null) {
            pickListener.notifyNode(checked, node);
        }
    }

    @Override
    public void setEmpty(boolean empty) {
        // Drives secNotMatchHint, the secondary layer's hint.
        secNotMatchHint.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void readArguments() {
        // Without a bundle all defaults stay. Modes two and three switch on sessionMode;
        // enterSearchMode is false when the key is absent.
        if (getArguments() != null) {
            if (getArguments().getInt("mode") != 0) {
                mode = getArguments().getInt("mode");
                if (AddressBookIntents.isModeTwo(mode)) {
                    sessionMode = true;
                } else if (AddressBookIntents.isModeThree(mode)) {
                    sessionMode = true;
                }
            }
            if (getArguments().getInt("search_type") != 0) {
                searchType = getArguments().getInt("search_type");
            }
            enterSearchMode = getArguments().getBoolean("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE");
        }
    }

    public void setFirstListVisible(boolean b) {
        searchList.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public boolean isSecondaryVisible() {
        // Read from the layout's visibility, and used to choose which keyword opens a
        // conversation's records.
        return secSearchLayout.getVisibility() == View.VISIBLE;
    }

    public void setSecondaryListVisible(boolean b) {
        secSearchList.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isDisabled(String query) {
        return pickListener != null ? pickListener.isSelected(query) : false;
    }
}
