/*
 * Runs a contact picker that swaps a structure-browsing fragment and a search fragment inside one
 * container. Picked entries are kept in a map keyed by group id, and each one shows as an icon in
 * a bottom gallery. Selections arrive through the SelectListener callbacks. A search result sends
 * the view back to structure mode with a fresh home path. A top path gallery records the browsed
 * categories and drives back navigation. On finish, the selected entries go back in the result
 * intent, plus the discussion member ids in discussion mode. onCreate reads the intent extras
 * before it builds any view or fragment, because selectType and the max count go into the fragment
 * arguments.
 */
package cn.norvavio.work.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.StatusBarUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.baseshare.emm.EmmLauncher;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.contact.database.beans.ContactBrief;
import cn.norvavio.work.contact.list.SearchController;
import cn.norvavio.work.contact.callback.TextCallback;
import cn.norvavio.work.contact.loaders.request.ContactLoaderFactory;
import cn.norvavio.work.contact.loaders.request.ContactRequestManager;
import cn.norvavio.work.contact.loaders.request.UserInfoRequest2;
import cn.norvavio.work.contact.loaders.request.result.ContactBriefsResult;
import cn.norvavio.work.contact.search.SearchFilter;
import cn.norvavio.work.contact.widgets.ContactToolbar;
import cn.norvavio.work.contact.widgets.pathgallery.IconPathGallery;
import cn.norvavio.work.contact.widgets.pathgallery.IconPathItem;
import cn.norvavio.work.contact.widgets.pathgallery.PathGallery;
import cn.norvavio.work.contact.widgets.pathgallery.PathItem;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;
import cn.norvavio.work.impub.network.requests.members.GroupMemberLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectActivity extends ContactBaseActivity implements SelectFragment.SelectListener {
	public static final String TAG = SelectActivity.class.getSimpleName();

	private ContactToolbar toolbar;
	private TextView finishButton;

	/**
	 * Only showSearchFragment sets this flag and only resetToStructure clears it; isSearchMode
	 * reads it.
	 */
	private boolean inSearch = false;

	protected ViewGroup navigationBar;
	protected ViewGroup navPathContainer;
	protected PathGallery pathGallery;

	private SearchController searchController;
	private SelectFragment structureFragment;
	private ContactSelectFragment searchFragment;

	protected ViewGroup selectBottomBar;
	private boolean bottomBarShown = false;

	/**
	 * Read in onCreate and passed to every SearchFilter builder and to both fragments. Types 1 and
	 * 2 turn on checkbox search, and types 0 and 3 load the pre_list.
	 */
	private int selectType = 0;

	private String fileGroupId;
	private String fileFieldId;

	/**
	 * Selected entries keyed by group id; each has a matching icon in the bottom gallery. Its
	 * size, not the item count, is what the limit and the finish label count.
	 */
	private HashMap<String, SearchFilter> selectedContacts = new HashMap<>();
	/**
	 * Filters built from the preloaded member ids. canDeselectContact returns false for these, and
	 * select-all in onContactsLoaded skips them.
	 */
	private HashMap<String, SearchFilter> knownContacts = new HashMap<>();
	private HashMap<String, SearchFilter> pendingContacts = new HashMap<>();
	/**
	 * Set when a search result switches to the structure view, so that popping the home item in
	 * handleBack returns to search.
	 */
	private boolean fromSearch = false;

	private ViewGroup bottomGalleryContainer;
	private IconPathGallery selectPathGallery;

	/**
	 * Home item popped while handleBack returns to search; it is reloaded and cleared when the
	 * search is cleared or backed out.
	 */
	private PathItem pendingPathItem;

	/**
	 * Integer.MAX_VALUE stands for no limit unless the intent carries select_max_count.
	 */
	private int maxSelectCount = Integer.MAX_VALUE;

	/**
	 * Member ids from SelectionHolder and GroupMemberLoader, appended as they arrive. The list may
	 * repeat ids; syncKnownContacts skips ids that are already keyed.
	 */
	private List<String> userIds = new ArrayList<>();
	private boolean needLoadUserIds = false;
	private boolean isDiscussion = false;
	private boolean unusedFlag = false;
	private View selectLayout;

	/**
	 * Reloads whichever fragment is visible, so rows redraw their check state after a selection
	 * change. A hidden structure fragment means search is showing.
	 */
	private void showActiveFragment() {
		if (structureFragment.isHidden()) {
			searchFragment.onLoadData();
		} else {
			structureFragment.onLoadData();
		}
	}

	/**
	 * With three groups selected the label becomes the finish string plus "(3)". In discussion
	 * mode, two or more member ids enable the button even when nothing is selected.
	 */
	private void updateFinishButton() {
		if (finishButton != null) {
			String finishTitle = getString(R.string.contact_finish);
			if (!selectedContacts.isEmpty()) {
				finishTitle = finishTitle + "(" + selectedContacts.size() + ")";
			}
			finishButton.setText(finishTitle);
			if (isDiscussion && userIds.size() >= 2 ) {
				finishButton.setEnabled(true);
			} else {
				finishButton.setEnabled(!selectedContacts.isEmpty());
			}
		}
	}

	private void updateBottomBarVisibility() {
		// the bar is shown in both structure and search mode
		selectBottomBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Both ids must be non-empty. If either is missing, neither one is copied.
	 */
	private void putFileExtras(Intent resultIntent) {
		if (TextUtils.isEmpty(fileFieldId) || TextUtils.isEmpty(fileGroupId)) {
			return;
		}

		resultIntent.putExtra("file_field_id", fileFieldId);
		resultIntent.putExtra("file_group_id", fileGroupId);
	}

	private void addPathItem(IconPathItem pathItem) {
		selectPathGallery.addPathItem(pathItem);
	}

	/**
	 * Each brief's contact id serves as both group and item id, and the portrait fills the parent
	 * slot, which IconPathItem takes as its icon argument. A brief replaces any entry with the
	 * same id, and the max count is not checked here.
	 */
	private void addContactBriefs(List<ContactBrief> briefs) {
		for (ContactBrief brief : briefs) {
			SearchFilter filter = SearchFilter.builder(selectType)
					.setGroupId(brief.getContactId()).setItemId(brief.getContactId())
					.setKeyword(brief.getNickname())
					.setParentId(brief.getPortrait()).build();
			IconPathItem pathItem = new IconPathItem(filter.getValue(), filter.getGroupId(), filter.getParentId());
			filter.selectItem();
			selectedContacts.put(filter.getGroupId(), filter);
			addPathItem(pathItem);
		}
		updateFinishButton();
		showActiveFragment();
	}

	/**
	 * selected_entities maps each item id to its group's display value. In discussion mode each
	 * member id is then put with its cached name, or with the id itself when no UserInfo is
	 * cached, replacing any entry with the same key. The custom data bundle from the launching
	 * intent is echoed back.
	 */
	private void finishSelection(boolean isGroup) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		HashMap<String, String> contacts = buildSelectedMap();
		if (isDiscussion) {
			for (String uid : userIds) {
				UserInfo userInfo = UserInfoLoader.getInstance().getUserInfo(uid);
				if (userInfo == null) {
					contacts.put(uid, uid);
				} else {
					contacts.put(uid, userInfo.getName());
				}
			}
		}
		intent.putExtra("selected_entities", contacts);
		if (isGroup) {
			intent.putExtra("is_group", true);
		}
		putFileExtras(intent);
		intent.putExtra("select_custom_data"
				, getIntent().getBundleExtra("select_custom_data"));
		setResult(RESULT_OK, intent);
		// EMM launches also get the result through EmmLauncher before the activity closes.
		if (EmmLauncher.isEmmIntent(getIntent())) {
			EmmLauncher.finishWithResult(this, intent);
		}

		finish();
	}

	private void removePathItem(IconPathItem pathItem) {
		selectPathGallery.removePathItem(pathItem);
	}

	/**
	 * Ignored in search mode, so the hidden structure view is not reloaded while search is
	 * showing.
	 */
	private void loadStructure(String serverId, String displayName) {
		if (!isSearchMode()) {
			structureFragment.showCategory(serverId, displayName);
		}
	}

	/**
	 * Registered in onResume when need_load_userIds is set. Each batch is appended and turned into
	 * known filters. When loading ends, the structure list refreshes (unless searching) and the
	 * listener unregisters itself, so the next onResume adds it again.
	 */
	private final GroupMemberLoader.MemberListener userIdsListener
			= new GroupMemberLoader.MemberListener() {
		@Override
		public void onMembersLoaded(List<String> ids) {
			userIds.addAll(ids);
			syncKnownContacts();
		}

		@Override
		public void onLoadFinished() {
			LogHelper.logDebug(FliedDef.NORMAL, "getIds finish:" + userIds.size());
			if (!inSearch) {
				if (structureFragment != null)
					structureFragment.refresh();
			}
			GroupMemberLoader.getInstance().removeListener(SelectActivity.this.userIdsListener);
		}
	};

	/**
	 * The first call builds the SearchController and registers the text callbacks once; later
	 * calls only clear the query. The status bar turns white here, and resetToStructure sets it
	 * back to the primary color.
	 */
	private void showSearch(boolean animated) {
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
		showSearchFragment();
		if (searchController == null) {
			searchController = new SearchController(this, toolbar, true);
			searchController.addListener(new TextCallback() {

				@Override
				public void onClear() {
					// Clearing the query returns to structure and reloads the home item that
					// handleBack kept, if there is one.
					resetToStructure();
					if (pendingPathItem != null) {
						loadStructure(pendingPathItem.severId, pendingPathItem.displayName);
						pendingPathItem = null;
					}

				}

				@Override
				public void onQueryChanged(CharSequence text) {
					// Only types 1 and 2 search with checkboxes, with their types swapped:
					// selectType 1 searches with type 2. Other types pass -1.
					boolean checkBox = selectType == 1 || selectType == 2;
					int searchType = -1;
					if (checkBox) {
						// we use inverted select type here:
						if (selectType == 1) {
							searchType = 2;
						} else if (selectType == 2) {
							searchType = 1;
						}
					}
					searchFragment.search(text.toString(), checkBox, searchType);
				}
			});
		} else {
			searchController.clearSearch(animated);
		}
	}

	/**
	 * getExtras returns null when the intent has no extras; the exception is caught and the flag
	 * stays false.
	 */
	private void readNeedLoadFlag() {
		try {
			needLoadUserIds =  getIntent().getExtras().getBoolean("need_load_userIds");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void readFileExtras() {
		fileGroupId = getIntent().getStringExtra("file_group_id");
		fileFieldId = getIntent().getStringExtra("file_field_id");
	}

	/**
	 * Takes the hand-off items once and clears the holder, so they are consumed here and not read
	 * again.
	 */
	private void loadPreselectedIds() {
		userIds.addAll(SelectionHolder.getItems());
		SelectionHolder.clearItems();
		syncKnownContacts();
	}

	/**
	 * Builds a selected filter only for ids not yet keyed, so it can run after every loader batch
	 * without duplicating entries.
	 */
	private void syncKnownContacts() {
		for (String uid : userIds) {
			if (!knownContacts.containsKey(uid)) {
				SearchFilter filter = SearchFilter.builder(selectType)
						.setGroupId(uid).setItemId(uid).build();
				filter.selectItem();
				knownContacts.put(uid, filter);
			}
		}

	}

	/**
	 * The pre_list ids are fetched asynchronously under this activity's request tag. Briefs are
	 * added only when the result is ok and has data.
	 */
	private void loadPreList() {
		String[] preIds = getIntent().getStringArrayExtra("pre_list");
		if (preIds != null) {
			UserInfoRequest2 request = new UserInfoRequest2(preIds);
			request.setTag(getRequestTag());
			request.addResultCallback(new IResponseCtrl.ResultCallback<ContactBriefsResult>() {
				@Override
				public void onResult(ContactBriefsResult result) {
					if (result.isOk() && result.hasData()) {
						addContactBriefs(result.getContacts());
					}
				}


			});
			RequestLoader2.getInstance().addRequest(request);
		}
	}

	/**
	 * Starts the shared contact loader. The fragments consume what it loads.
	 */
	private void loadContacts() {
		ContactRequestManager factory = ContactLoaderFactory.getSharedLoader();
		factory.startLoading();
	}

	/**
	 * Inflated only once; later calls reuse the container. The path starts with a home item whose
	 * id is "home". Clicking an item pops back to it and loads its category, and the gallery's
	 * back arrow runs the same handleBack as the system back key.
	 */
	private void initNavigationBar() {
		if (navPathContainer == null) {
			navPathContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.contact_structure_nav_path_gallery, null);
			pathGallery = (PathGallery) navPathContainer.findViewById(R.id.path_gallery);
			pathGallery.setOnBackListener(new DebouncedClickListener() {
				@Override
				protected void onDebouncedClick(View v) {
					handleBack();
				}
			});

			ArrayList<PathItem> path = new ArrayList<>();
			pathGallery.setPath(path);
			pathGallery.pushPath(new PathItem(getResources().getString(R.string.contact_contacts), "home"));
			pathGallery.setPathItemClickListener(new PathGallery.PathItemClickListener() {
				@Override
				public void onPathItemClick(int index, PathItem item) {
					pathGallery.popUntil(item);
					updateNavVisibility();
					loadStructure(item.severId, item.displayName);
				}
			});
		}
		// updateNavVisibility needs both pathGallery and navigationBar, so it runs only after the
		// bar is attached.
		navigationBar = (ViewGroup) findViewById(R.id.navigation_bar);
		navigationBar.addView(navPathContainer);
		updateNavVisibility();
	}

	private void showStructure() {
		showStructureFragment();
	}

	private void initToolbar() {
		toolbar = (ContactToolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onDebouncedClick(View v) {
				finish();
			}
		});
		toolbar.setRightButton(new DebouncedClickListener() {
			@Override
			protected void onDebouncedClick(View v) {
				showSearch(true);
			}
		}, R.drawable.contact_search_ic_light);
		initTitle();
	}
	/**
	 * The same enable rule as updateFinishButton, without relabeling. It runs at init, after
	 * initTitle has set isDiscussion.
	 */
	private void updateFinishEnabled() {
		if (isDiscussion && userIds.size() >= 2 ) {
			finishButton.setEnabled(true);
		} else {
			finishButton.setEnabled(!selectedContacts.isEmpty());
		}
	}
	/**
	 * Sets isDiscussion from the discussion_type extra. The flag also drives the finish-button
	 * rule and the member ids added on finish.
	 */
	private void initTitle() {
		if(getIntent() != null && getIntent().getExtras() != null) {
			isDiscussion = getIntent().getExtras().getBoolean("discussion_type");
			if (isDiscussion) {
				getSupportActionBar().setTitle(R.string.contact_select_discussion);
			} else {
				getSupportActionBar().setTitle(R.string.contact_select_contact);
			}
		} else {
			getSupportActionBar().setTitle(R.string.contact_select_contact);
		}

	}

	/**
	 * Tapping an icon removes that contact's whole group entry and its icon, then reloads the
	 * visible list.
	 */
	private void initBottomBar() {
		selectBottomBar = (ViewGroup) findViewById(R.id.select_bottom_bar);

		finishButton = (TextView) findViewById(R.id.finish);
		finishButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				finishSelection(false);
			}
		});

		if (bottomGalleryContainer == null) {
			bottomGalleryContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.contact_select_bottom_gallery, null);
			selectPathGallery = (IconPathGallery) bottomGalleryContainer.findViewById(R.id.select_path_gallery);
			ArrayList<IconPathItem> path = new ArrayList<>();
			selectPathGallery.setPath(path);
			selectPathGallery.setIconItemClickListener(new IconPathGallery.IconItemClickListener() {
				@Override
				public void onItemClick(int index, IconPathItem item) {
					if (selectedContacts.containsKey(item.serverId)) {
						selectedContacts.remove(item.serverId);
						removePathItem(item);
						updateFinishButton();
					}
					showActiveFragment();
				}
			});
		}

		ViewGroup pathBar = (ViewGroup) findViewById(R.id.bottom_path_bar);
		pathBar.addView(bottomGalleryContainer);

		// finishButton must already be assigned above, or this would fail.
		updateFinishEnabled();

	}

	/**
	 * inSearch is set first so updateNavVisibility hides the path bar. The fragment is created
	 * once with select_type and added under the tag "search"; later calls only unhide it.
	 */
	private void showSearchFragment() {
		inSearch = true;
		hideFragments();
		updateNavVisibility();
		updateBottomBarVisibility();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (searchFragment == null) {
			searchFragment = new ContactSelectFragment();
			// Both callbacks go back to structure with the path reset to home, then load the
			// picked category or the filtered result. fromSearch is set so that back returns to
			// search.
			searchFragment.setCategoryCallback(new ContactSelectFragment.CategoryCallback() {
				@Override
				public void onCategoryPicked(String category, String categoryName) {
					fromSearch = true;
					resetToStructure();
					pathGallery.clearPath();
					pathGallery.pushPath(new PathItem(getResources().getString(R.string.contact_contacts), "home"));
					structureFragment.loadStructure(category, categoryName, true);
				}
			});

			searchFragment.setResultCallback(new ContactSelectFragment.ResultCallback() {
				@Override
				public void onResult(String category, String result) {
					fromSearch = true;
					resetToStructure();
					pathGallery.clearPath();
					pathGallery.pushPath(new PathItem(getResources().getString(R.string.contact_contacts), "home"));
					structureFragment.loadFiltered(category, result, true);
				}
			});
			Bundle args = new Bundle();
			args.putInt("select_type", selectType);
			searchFragment.setArguments(args);

			ft.add(R.id.fragment_container, searchFragment, "search");
		}
		// Cleared each time search opens. The callbacks above set it again only when a result is
		// picked later.
		fromSearch = false;
		ft.show(searchFragment); // show it
		ft.commit();
	}

	/**
	 * Leaves inSearch unchanged; resetToStructure clears it before calling this.
	 */
	private void showStructureFragment() {
		hideFragments();
		updateNavVisibility();
		updateBottomBarVisibility();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (structureFragment == null) {
			structureFragment = new SelectFragment();


			Bundle args = new Bundle();
			args.putInt("select_type", selectType);
			args.putInt("select_max_count", maxSelectCount);
			structureFragment.setArguments(args);

			ft.add(R.id.fragment_container, structureFragment, "structure");
		}
		ft.show(structureFragment); // show it
		ft.commit();
	}

	/**
	 * Hides both fragments in a separate transaction that is committed before the caller's show
	 * transaction.
	 */
	private void hideFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if(structureFragment != null) {
			ft.hide(structureFragment);
		}

		if(searchFragment != null) {
			ft.hide(searchFragment);
		}

		ft.commit();
	}


	/**
	 * Every item in a group maps to that group's single value. Example: a group with items a and b
	 * and value "Sales" gives {a: Sales, b: Sales}.
	 */
	private HashMap<String, String> buildSelectedMap() {
		HashMap<String, String> map = new HashMap<>();
		for (SearchFilter filter : selectedContacts.values()) {
			for (String itemId : filter.getSelectedItems()) {
				map.put(itemId, filter.getValue());
			}
		}

		return map;
	}

	/**
	 * Counts groups, not items. Example: with a max of 5 and 5 selected, 6 > 5, so the tip toast
	 * shows and it returns true.
	 */
	private boolean checkLimitReached() {
		if (selectedContacts.size() + 1 > maxSelectCount) {
			String msg = String.format(getString(R.string.contact_select_limit_tips), maxSelectCount);
			ToastUtil.showToastString(this, msg);
			return true;
		}
		return false;
	}

	private void refreshPath() {
		updateNavVisibility();
	}

	/**
	 * Visible only outside search and when the path holds more than home. Example: a path of
	 * [home] hides the bar.
	 */
	private void updateNavVisibility() {
		boolean showNav = pathGallery.getPathLength() > 1;
		boolean showSearch = !isSearchMode();
		boolean visible = showNav && showSearch;
		navigationBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * In search mode this returns to structure. Otherwise it resets the bottom-bar flag, pops one
	 * path level and loads the popped item's category. Popping home after a search result reopens
	 * search and keeps the item to reload later. At the root it cancels any EMM result and closes.
	 */
	private void handleBack() {
		if (!isSearchMode()) {
			structureFragment.refresh();
		}
		if (isSearchMode()) {
			resetToStructure();
			if (pendingPathItem != null) {
				loadStructure(pendingPathItem.severId, pendingPathItem.displayName);
				pendingPathItem = null;
			}
		} else {
			if (isBottomBarShown()) {
				bottomBarShown = false;
				updateBottomBarVisibility();
			}
			if (pathGallery.getPathLength() > 1) {
				// we are not at the root
				PathItem popped = pathGallery.popPath();
				if (popped != null) {
					if (popped.severId.equals("home") && fromSearch) {
						showSearch(false);
						fromSearch = false;
						pendingPathItem = popped;
					} else {
						loadStructure(popped.severId, popped.displayName);
					}
				} else {
					loadStructure("home", null);
				}
				refreshPath();
			} else {
				if (EmmLauncher.isEmmIntent(getIntent())) {
					EmmLauncher.cancelResult(this);
				}
				super.onBackPressed();
			}
		}
	}

	/**
	 * Extras are read before loadPreselectedIds, which builds filters with selectType. EMM intents
	 * carry select_type inside EmmLauncher's contact bundle instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_activity_select);

		Intent intent = getIntent();
		if (intent.hasExtra("select_max_count")) {
			maxSelectCount = intent.getIntExtra("select_max_count", Integer.MAX_VALUE);
		}
		readNeedLoadFlag();
		readFileExtras();
		selectType = EmmLauncher.isEmmIntent(intent)
				? EmmLauncher.getContactBundle(intent).getInt("select_type", 0)
				: intent.getIntExtra("select_type", 0);
		loadPreselectedIds();
		if (selectType == 0 || selectType == 3) {
			loadPreList();
		}
		initToolbar();
		initNavigationBar();
		initBottomBar();
		showStructure();

		loadContacts();
	}

	/**
	 * The loader is reset only when this screen used it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (needLoadUserIds)
			GroupMemberLoader.getInstance().reset();
	}

	/**
	 * Pauses the member loader while the screen is in the background; onResume starts it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (needLoadUserIds)
			GroupMemberLoader.getInstance().pause();
	}

	/**
	 * Re-registers the listener, which removes itself when loading finishes, and then starts
	 * loading.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (needLoadUserIds) {
			GroupMemberLoader.getInstance().addListener(userIdsListener);
			GroupMemberLoader.getInstance().start();
		}
	}

	private boolean isSearchMode() {
		return inSearch;

	}

	/**
	 * Clears the search flag first, then restores the status bar color and toolbar, then shows the
	 * structure fragment.
	 */
	private void resetToStructure() {
		inSearch = false;

		StatusBarUtils.setStatusBarColor(SelectActivity.this, getResources().getColor(R.color.colorPrimary));

		toolbar.showNormalToolbar();

		showStructureFragment();
	}

	public boolean isBottomBarShown() {
		return bottomBarShown;
	}

	/**
	 * A new group is checked against the limit before it is selected. For an existing group
	 * toggleSelection runs; when it returns false, the whole group entry and its icon are removed.
	 * The label is refreshed on every path, even when the limit is hit.
	 */
	@Override
	public void onContactSelected(SearchFilter filter) {
		if (!selectedContacts.containsKey(filter.getGroupId())) {
			if (checkLimitReached()) {
				updateFinishButton();
				return;
			}
			IconPathItem pathItem = new IconPathItem(filter.getValue(), filter.getGroupId(), filter.getParentId());
			filter.selectItem();
			selectedContacts.put(filter.getGroupId(), filter);
			addPathItem(pathItem);
		} else {
			SearchFilter groupFilter = selectedContacts.get(filter.getGroupId());
			if(!groupFilter.toggleSelection(filter)) {
				IconPathItem pathItem = new IconPathItem(filter.getValue(), filter.getGroupId(), filter.getParentId());
				selectedContacts.remove(groupFilter.getGroupId());
				removePathItem(pathItem);
			}
		}
		updateFinishButton();

	}

	/**
	 * An empty display name adds no path level.
	 */
	@Override
	public void onCategorySelected(String category, String displayName) {
		if (!TextUtils.isEmpty(displayName)) {
			pathGallery.addPath(displayName, category);
			updateNavVisibility();
		}
	}

	/**
	 * When findAll is false, each loaded group is removed from the selection. When it is true, new
	 * groups are added unless they are preloaded known contacts, stopping at the limit while
	 * keeping those already added. A group that is already selected gets the item added when
	 * canSelectContact reports it unmarked.
	 */
	@Override
	public void onContactsLoaded(List<SearchFilter> loadedFilters, boolean findAll) {
		for (SearchFilter filter : loadedFilters) {
			if(!findAll) {
				// deselect:
				if (selectedContacts.containsKey(filter.getGroupId())) {
					selectedContacts.remove(filter.getGroupId());
					removePathItem(new IconPathItem(filter.getValue(), filter.getGroupId(), filter.getParentId()));
				}
			} else {
				if (selectedContacts.containsKey(filter.getGroupId())) {
					// already selected, add item to the selection
					SearchFilter groupFilter = selectedContacts.get(filter.getGroupId());
					if(!canSelectContact(filter)) {
						groupFilter.addSelection(filter);
					}
				} else {
					if (knownContacts.containsKey(filter.getGroupId())) {
						continue;
					}
					if (checkLimitReached()) {
						updateFinishButton();
						return;
					}
					addPathItem(new IconPathItem(filter.getValue(), filter.getGroupId(), filter.getParentId()));
					filter.selectItem();
					selectedContacts.put(filter.getGroupId(), filter);
				}
			}
		}
		updateFinishButton();
	}

	/**
	 * Sets the flag that handleBack resets. updateBottomBarVisibility shows the bar either way.
	 */
	@Override
	public void onSelectionCleared() {
		bottomBarShown = true;
		updateBottomBarVisibility();

	}

	@Override
	public boolean canSelectContact(SearchFilter filter) {
		SearchFilter groupFilter = selectedContacts.get(filter.getGroupId());
		return  groupFilter != null && groupFilter.isSelected(filter.getItemId());
	}

	@Override
	public int getSelectedCount() {
		return selectedContacts == null ? 0 : selectedContacts.size();
	}

	/**
	 * Preloaded member contacts cannot be deselected.
	 */
	@Override
	public boolean canDeselectContact(SearchFilter filter) {
		return !knownContacts.containsKey(filter.getGroupId());
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * Runs on every focus change, looking up the layout again and reapplying its background.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		selectLayout = findViewById(R.id.select_layout);
		setWaterBackground(selectLayout);
	}
}
