/*
 * Runs a contact picker screen built from a selection list fragment, an optional path gallery, a
 * bottom summary bar and a search fragment created on first use, each placed by fragment
 * transactions into fixed containers. Launch extras are read first, and they set the select type,
 * which decides whether the gallery and bottom bar are attached or their containers hidden. Child
 * fragments call back through the listener and search-view interfaces. The activity passes check
 * changes to the bottom bar and path changes to the gallery, and switches visibility between the
 * list and search. Preselected ids come from SelectionHolder and, on request, from
 * GroupMemberLoader on resume, and finishWithSelection returns the chosen ids map to the caller.
 */
package cn.norvavio.work.addressbook.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.business.BaseBusiness;
import cn.norvavio.work.addressbook.business.StackBusiness;
import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentTeamListener;
import cn.norvavio.work.addressbook.ui.widget.ContactToolbar;
import cn.norvavio.work.addressbook.ui.widget.PathItem;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.addressbook.type.GroupTypeChecker;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.impub.network.requests.members.GroupMemberLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddressBookSelectActivity extends SwipeBackBaseActivity implements DepartmentTeamListener, ContactSearchView {

    /**
     * Main list, created anew on every initFragments call; most callbacks dereference it without a
     * null check, so they rely on initFragments having run.
     */
    protected DataSelectFragment selectFragment;

    /**
     * Created only when hasPathGallery is true and null otherwise, which several path callbacks
     * check before using it.
     */
    protected PathGalleryFragment pathGallery;

    /**
     * Created together with the gallery; getSelectedCount and isSelected fall back to 0 and false
     * while it is null.
     */
    protected SelectBottomBarFragment bottomFragment;

    /**
     * Null until the first showSearchFragment call, and set back to null by onNewIntent.
     */
    private ContactSearchFragment searchFragment;

    protected ContactToolbar toolbar;

    protected View pathGalleryView;

    private View selectLayout;

    private String groupId;

    /**
     * Default select type; readIntentExtras replaces it with 0x03 when the "select_custom_data"
     * bundle extra is present, and hasPathGallery and isModeOne read it to choose the layout.
     */
    private int selectType = 0x02;

    /**
     * Source taken from the "from" extra; the value 1 makes isDiscussionFrom true, which changes
     * the title string and the bottom bar mode.
     */
    private int fromSource = 2;

    /**
     * Preselected ids, appended from SelectionHolder on each readIntentExtras and from every
     * GroupMemberLoader batch; being a list, it keeps duplicates, and isDisabled tests membership
     * in it.
     */
    private List<String> selectedIds = new ArrayList<>();

    /**
     * Ids toggled through onIdChecked; set semantics make repeated checks or unchecks of the same
     * id harmless.
     */
    private Set<String> selectedIdSet = new HashSet<>();

    /**
     * Cap read from "max_select_count" and handed to DataSelectFragment; getSelectLimit reads it
     * back from that fragment.
     */
    private int maxSelectCount = Integer.MAX_VALUE;

    private boolean searchMode = false;

    /**
     * When true, every onResume registers userIdsCallback and starts the loader again.
     */
    private boolean needLoadUserIds = false;

    /**
     * Read from the extras and passed only when the search fragment is first created.
     */
    private boolean enterSearchMode = false;

    /**
     * Sizes the watermark drawable to the full width and height of the default display so it
     * covers the whole layout, tinted with the water_background colour.
     */
    private void applyWaterBackground(View layout) {
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        layout.setBackgroundDrawable(new DimWatermarkDrawable(width, height, getResources().getColor(R.color.water_background)));
    }

    /**
     * True only for a non-null item whose serverId GroupTypeChecker reports as a group type;
     * addItemAt hides the gallery area for such items.
     */
    private boolean isItemChecked(PathItem item) {
        if (item == null) {
            return false;
        } else {
            return GroupTypeChecker.isGroupType(item.serverId);
        }
    }

    private void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Gallery and bottom bar exist only for select types accepted by isModeTwo or isModeThree;
     * initFragments and the search show and hide paths branch on this.
     */
    private boolean hasPathGallery() {
        return AddressBookIntents.isModeTwo(selectType) || AddressBookIntents.isModeThree(selectType);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_activity_select);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is the one read. initFragments replaces the fragments, the search one
        // with them, so search starts closed again.
        setIntent(intent);
        searchFragment = null;
        setSearchMode(false);
        toolbar.setVisibility(View.VISIBLE);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener removes itself in onLoadFinished, so each resume adds one registration for
        // one loading round.
        if (needLoadUserIds) {
            GroupMemberLoader.getInstance().addListener(userIdsCallback);
            GroupMemberLoader.getInstance().start();
        }
    }

    /**
     * Order matters: the toolbar title needs fromSource, and the fragments need selectType,
     * maxSelectCount, groupId and the size of selectedIds, all set by readIntentExtras.
     */
    protected void initViews() {
        readIntentExtras();
        initToolbar();
        initFragments();
        initSelectLayout();
    }

    @Override
    public boolean isSearchMode() {
        return searchMode;
    }

    @Override
    public void showQuery(String keyword) {
        // Search queries are forwarded to the list fragment's loadMore.
        selectFragment.loadMore(keyword);
    }

    /**
     * Moves the held items out: it copies them and then clears the holder, so a second call adds
     * nothing unless the holder is filled again. Ids are appended without removing duplicates.
     */
    private void loadUserIds() {
        selectedIds.addAll(SelectionHolder.getItems());
        SelectionHolder.clearItems();
    }

    @Override
    public boolean isSelected(String keyword) {
        return bottomFragment == null ? false : bottomFragment.isSelected(keyword);
    }

    @Override
    public void hideSearchFragment() {
        setSearchMode(false);
        // The search fragment is hidden at once; the toolbar, gallery and list come back in a
        // separate transaction.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(searchFragment);
        transaction.commit();
        // The restore runs 20 ms later on the main handler, after the hide transaction has been
        // committed.
        RequestBase.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbar.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (hasPathGallery()) {
                    pathGalleryView.setVisibility(View.VISIBLE);
                    transaction.show(pathGallery);
                }
                // Outside a sub-department the area is hidden again even if just shown, so it
                // stays visible only when a gallery exists and the list is in sub-department
                // state.
                if (!selectFragment.isSubDeptState()) {
                    pathGalleryView.setVisibility(View.GONE);
                }
                transaction.show(selectFragment);
                transaction.commit();
            }
        }, 20);
    }


    @Override
    public void close() {
        onBackPressed();
    }

    /**
     * Acts only while in search mode: it closes search, applies any pending selection of a
     * StackBusiness state, then calls showTip(108, null), which sets the title text to null.
     */
    public void exitSearch() {
        if (isSearchMode()) {
            hideSearchFragment();
            BaseBusiness currentState = selectFragment.getCurrentState();
            if (currentState != null && currentState instanceof StackBusiness) {
                ((StackBusiness) currentState).applySelection();
            }
            showTip(108, null);
        }
    }

    @Override
    public boolean isDisabled(String query) {
        // True when the id is among the preselected ids.
        return selectedIds.contains(query);
    }

    /**
     * isSearching true opens the search fragment suspended and false opens it active; either way
     * the toolbar and gallery are hidden and the list is refreshed before it is hidden.
     */
    public void showSearchFragment(boolean isSearching) {
        toolbar.setVisibility(View.GONE);
        setSearchMode(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        selectFragment.refreshSections();
        transaction.hide(selectFragment);
        // Created once and kept until a new intent. Later calls reuse the same instance under the
        // "search" tag.
        if (searchFragment == null) {
            searchFragment = ContactSearchFragment.newInstance(selectType, enterSearchMode, 7);
            transaction.add(R.id.fragment_select, searchFragment, "search");
        }
        if (isSearching) {
            searchFragment.setSearchSuspended(true);
        } else {
            searchFragment.setSearchSuspended(false);
        }
        transaction.show(searchFragment);
        if (hasPathGallery()) {
            pathGalleryView.setVisibility(View.GONE);
            transaction.hide(pathGallery);
        }
        transaction.commit();
    }

    @Override
    public void addItemRange(PathItem startItem, int oldSize, int newSize) {
        if (pathGallery != null) {
            pathGallery.addPathWithOffset(startItem, oldSize, newSize);
            if (selectFragment.isSubDeptState()) {
                pathGalleryView.setVisibility(View.VISIBLE);
            } else {
                pathGalleryView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void removeItemRange(PathItem startItem, int oldSize, int newSize) {
        if (pathGallery != null) {
            pathGalleryView.setVisibility(View.GONE);
            pathGallery.addPathWithOffset(startItem, oldSize, newSize);
        }
    }

    @Override
    public void addItemAt(PathItem item, int index) {
        selectFragment.popToPath(item, index);
        if (pathGalleryView != null) {
            if (isItemChecked(item)) {
                pathGalleryView.setVisibility(View.GONE);
            } else {
                if (index < 1) {
                    pathGalleryView.setVisibility(View.GONE);
                } else {
                    pathGalleryView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void addItem(PathItem item) {
        if (pathGallery != null) {
            pathGallery.addPath(item);
            if (selectFragment.isSubDeptState()) {
                pathGalleryView.setVisibility(View.VISIBLE);
            } else {
                pathGalleryView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void removeItem(PathItem item, int index) {
        if (!selectFragment.isSubDeptState()) {
            pathGallery.clearPath();
            pathGalleryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void clear() {
        if (pathGallery != null) {
            pathGallery.clearPath();
        }
    }

    @Override
    public void setPathGalleryVisible(boolean visible) {
        // The gallery area follows the search mode flag DataSelectFragment passes.
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (pathGalleryView != null) {
            pathGalleryView.setVisibility(visibility);
        }
    }

    @Override
    public int getSelectedCount() {
        return bottomFragment == null ? 0 : bottomFragment.getSelectedCount();
    }

    @Override
    public int getSelectLimit() {
        return selectFragment.getMaxSelectCount();
    }

    @Override
    public void setData(List<? extends AddressBookNode> list, boolean isSelectAll) {
        if (bottomFragment != null) {
            bottomFragment.updateContacts(list, isSelectAll);
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        showSearchFragment(isVisible);
    }

    @Override
    public void finishWithSelection(HashMap<String, String> ids) {
        // The launching intent is reused as the result. setFlags clears all its flags, so the
        // result grants the caller no access to the intent's URI, before the "select_ids" map is
        // attached.
        Intent data = getIntent();
        data.setFlags(0);
        data.putExtra("select_ids", ids);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void notifyNode(boolean isChecked, AddressBookNode node) {
        if (bottomFragment != null) {
            bottomFragment.updateContact(isChecked, node);
        }
    }

    @Override
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void notifyTeam(boolean isChecked, TeamNode teamNode) {
        if (bottomFragment != null) {
            bottomFragment.updateTeam(isChecked, teamNode);
        }
    }

    /**
     * With no intent every field keeps its current value. Each call appends SelectionHolder ids
     * again, so preselections add up across new intents.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        fromSource = intent.getIntExtra("from", 2);
        maxSelectCount = intent.getIntExtra("max_select_count", Integer.MAX_VALUE);
        needLoadUserIds = intent.getBooleanExtra("need_load_userIds", false);
        enterSearchMode = intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false);
        groupId = intent.getStringExtra("group_id");
        if (intent.getBundleExtra("select_custom_data") != null) {
            selectType = 0x03;
        }
        loadUserIds();
    }

    @Override
    public void onIdChecked(boolean isChecked, String query) {
        if (isChecked) {
            selectedIdSet.add(query);
        } else {
            selectedIdSet.remove(query);
        }
    }

    private boolean isDiscussionFrom() {
        return fromSource == 1;
    }

    @Override
    public void onBackPressed() {
        if (pathGallery == null) {
            super.onBackPressed();
            return;
        }
        if (!selectFragment.handleBack()) {
            super.onBackPressed();
        }
    }

    protected void initToolbar() {
        toolbar = (ContactToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the search fragment's keyboard, if that fragment exists, before handling back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchFragment != null) {
                    searchFragment.hideKeyboard();
                }
                onBackPressed();
            }
        });
        String title;
        if (isDiscussionFrom()) {
            title = getResources().getString(R.string.addressbook_select_discussion);
        } else {
            title = getResources().getString(R.string.addressbook_select_contact);
        }
        getSupportActionBar().setTitle(title);
        // Debounced search button: it opens search active, which guarantees searchFragment is set,
        // then wraps the list's current state and the search fragment in a StackBusiness and
        // reloads it.
        toolbar.setRightButton(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                showSearchFragment(false);
                new StackBusiness(selectFragment, selectFragment.getCurrentState(), searchFragment).reload();
            }
        }, R.drawable.contact_search_ic_light);
    }

    /**
     * For gallery types, the three fragments replace their containers under fixed tags. For mode
     * one, the bottom and gallery containers are hidden and only the list is attached. Any other
     * type attaches no fragment.
     */
    protected void initFragments() {
        selectFragment = DataSelectFragment.newInstance(selectType, maxSelectCount, groupId);
        if (hasPathGallery()) {
            pathGalleryView = findViewById(R.id.fragment_path_gallery);
            pathGallery = PathGalleryFragment.newInstance(false);
            bottomFragment = SelectBottomBarFragment.newInstance(isDiscussionFrom(),
                    selectedIds.size());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_path_gallery, pathGallery, "PathGalleryFragment");
            ft.replace(R.id.fragment_bottom, bottomFragment, "bottom");
            ft.replace(R.id.fragment_select, selectFragment, "select");
            ft.show(pathGallery);
            ft.show(bottomFragment);
            ft.show(selectFragment);
            ft.commit();
            // The gallery area starts hidden and is shown later by path callbacks once the list is
            // in sub-department state.
            pathGalleryView.setVisibility(View.GONE);
        } else if (AddressBookIntents.isModeOne(selectType)) {
            findViewById(R.id.fragment_bottom).setVisibility(View.GONE);
            findViewById(R.id.fragment_path_gallery).setVisibility(View.GONE);
            // attach select Fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_select, selectFragment, "select");
            ft.show(selectFragment);
            ft.commit();
        }
    }

    protected void initSelectLayout() {
        selectLayout = findViewById(R.id.select_layout);
        applyWaterBackground(selectLayout);
    }

    /**
     * Appends each loaded batch to selectedIds, so ids arriving after the bottom bar was created
     * are not counted in the size passed to it.
     */
    private final GroupMemberLoader.MemberListener userIdsCallback = new GroupMemberLoader.MemberListener() {

        @Override
        public void onLoadFinished() {
            LogHelper.logDebug(FliedDef.NORMAL, "getIds finish:" + selectedIds.size());
            // 用完本轮, 关闭之
            GroupMemberLoader.getInstance().removeListener(userIdsCallback);
        }

        @Override
        public void onMembersLoaded(List<String> userIds) {
            selectedIds.addAll(userIds);
        }
    };


    /**
     * Maps tags to titles: 101 repeats the choice made in initToolbar, 105 and 110 share the
     * structure string, 108 uses the given text, and any other tag sets an empty title.
     */
    @Override
    public void showTip(int tag, String query) {
        String title;
        switch (tag) {
            case 101:
                if (isDiscussionFrom()) {
                    title = getResources().getString(R.string.addressbook_select_discussion);
                } else {
                    title = getResources().getString(R.string.addressbook_select_contact);
                }
                break;
            case 113:
                title = getResources().getString(R.string.marked);
                break;
            case 111:
                title = getResources().getString(R.string.team);
                break;
            case 112:
                title = getResources().getString(R.string.discussion);
                break;
            case 110:
                title = getResources().getString(R.string.structure);
                break;
            case 105:
                title = getResources().getString(R.string.structure);
                break;
            case 108:
                // the given text is used as the title
                title = query;
                break;
            default:
                title = "";
                break;
        }
        getSupportActionBar().setTitle(title);
    }

    /**
     * The gallery steps back only when the list reports popStateFinishing.
     */
    public void updatePathGallery() {
        if (pathGallery != null && selectFragment.popStateFinishing()) {
            pathGallery.goBack();
        }
    }

    @Override
    public void onTeamSelected(TeamNode team) {
        exitSearch();
        selectFragment.openTeamState(team);
    }

    @Override
    public void onDepartmentSelected(DepartmentNode department) {
        clear();
        BaseBusiness currentState = selectFragment.getCurrentState();
        if (currentState != null && currentState instanceof StackBusiness) {
            ((StackBusiness) currentState).applySelection();
        }
        showTip(105, null);
        selectFragment.refreshSections();
        selectFragment.fetchDepartment(department.getDepartmentId(), department.getName());
    }
}
