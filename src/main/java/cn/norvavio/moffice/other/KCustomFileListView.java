/*
 * Shows the file items of one folder, or of a search, in a list with pull-to-refresh, an
 * empty-list message and search-all buttons. Opening a folder stores it as currentFileItem and
 * passes its children to loadFileItems. That method drops hidden, missing and filtered-out entries
 * into filteredItems, and refreshList then copies them into the FileListAdapter, sorts them by
 * sortFlag and puts back the scroll position. Search results skip that filtering: setFileItems and
 * setSearchFileItemList fill the adapter directly and keep the list in searchList. A tap on a
 * folder pushes its scroll position onto backStack, which backDirectory later pops, and while
 * searchMode is on a refresh is handed to the search listener instead of reloading the folder.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.common.viewcontrols.LoadMoreListView;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.local.filebrowser.FileTypeHelper;
import cn.norvavio.moffice.main.local.filebrowser.model.RoamingAndFileNode;
import cn.norvavio.moffice.main.local.filebrowser.operator.scan.ScanCache;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.BrowserFinder;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.home.newui.common.animlistview.AnimListView;
import cn.norvavio.moffice.other.common.MemberCenterConfig;
import cn.norvavio.moffice.other.contextmenu.ClickTracker;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.customfilelistview.FileItemSorters;
import cn.norvavio.moffice.other.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.norvavio.moffice.other.util.FileListAdapter;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class KCustomFileListView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * Tag passed to LogUtil.logWarn by enterDirectory and backDirectory.
	 */
	private static final String logTag = null;

	/**
	 * A row index plus that row's top pixel offset, in the form setSelectionFromTop takes to put
	 * the list back where it was.
	 */
	private static class ScrollPosition {
		public int position;
		public int top;
		
		public ScrollPosition(int position, int top) {
			this.position = position;
			this.top = top;
		}
	}
	
	/**
	 * Why a listing is being loaded. loadFileItems stores it in directoryAction and
	 * restoreScrollPosition reads it after the list is rebuilt; only Back pops backStack, and in
	 * search mode a Refresh is diverted to the search listener.
	 */
	private enum DirectoryAction {
		Enter,
		Back,
		Refresh
	}
	
	public interface CustomFileListViewListener {
		void onItemCheckChanged(boolean z, CompoundButton compoundButton, FileItem fileItem, boolean z2);
		void onItemLongPress(boolean isShowMenu, View view, FileItem fileItem);
		void onItemAction(FileItem item, int position);
		void onItemPositionAction(int requestCode, FileItem fileItem);
	}
	
	/**
	 * Supplies the folder to reload on pull-to-refresh and when a list animation ends. init
	 * installs currentItemProvider, which returns currentFileItem, so by default a refresh reloads
	 * the folder opened last.
	 */
	public interface RefreshDataProvider {
		FileItem getCurrentItem();
	}
	
	public interface SeekListener {
		void onSeek();
	}

	public interface SearchNotifyListener {
		void onNotifySearch();
	}
	
	public interface SelectStateListener {
		void onSelectStateChanged(HashMap<FileItem, Boolean> selectStates);
	}

	/**
	 * In checkbox mode a tap only toggles that row's selection. Otherwise it saves the search
	 * keyword, then after a delay records the row's scroll position and reports the item to the
	 * listener.
	 */
	private class ItemClickHandler implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			if (KCustomFileListView.this.adapter.isShowCheckBox()) {
				KCustomFileListView.this.adapter.selectItemAt(position);
				return;
			}
			// Opening the item is posted with a short delay on API 21 and later
			int i;
			// The delay is 210 ms on Lollipop and later and 0 before it; it is passed to
			// postDelayed below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				i = 210;
			} else {
				i = 0;
			}
			// Runs on every tap that is not a selection toggle. saveSearchHistory ignores an empty
			// keyword, so browsing without a search leaves the history unchanged.
			KCustomFileListView.this.saveSearchHistory(keyword);
			EventCenter.getInstance().postDelayed(new Runnable() {
				public void run() {
					ClickTracker.markClickTime();
					FileItem itemAtPosition;
					int top;
					// A negative position is clamped to 0. An index that is no longer in the
					// adapter, for example because the list shrank during the delay, is caught and
					// the tap is dropped.
					int max = Math.max(0, position);
					try {
						itemAtPosition = KCustomFileListView.this.adapter.getItem(max);
					} catch (IndexOutOfBoundsException e) {
						return;
					}
					// Items for which isEditable returns true are ignored: no position is recorded
					// and the listener is not told.
					if (itemAtPosition.isEditable()) {
						return;
					}
					// The row's pixel offset is kept with its index. For a folder it is pushed
					// onto backStack so that backDirectory can return to this row; for a file it
					// becomes lastPosition, which the next rebuild reapplies. Tapping row 12 with
					// its top at 40 px stores (12, 40).
					top = view.getTop();
					if (itemAtPosition.isFolder()) {
						KCustomFileListView.this.backStack.push(new ScrollPosition(max, top));
					} else {
						KCustomFileListView.this.lastPosition = new ScrollPosition(max, top);
					}
					// notifyItemAction reports the item only when FileListAdapter.isDeletable
					// accepts it.
					KCustomFileListView.this.notifyItemAction(itemAtPosition, max);
				}
			}, i);
		}
	}

	/**
	 * Set in initViews: an AnimListView on pads and a LoadMoreListView on phones.
	 */
	private AnimListView listView;
	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemLongClickListener itemLongClickListener;
	private FileListAdapter adapter;
	private RefreshDataProvider currentItemProvider;
	private RefreshDataProvider refreshDataProvider;
	private SearchNotifyListener searchNotifyListener;
	private CustomFileListViewListener listener;
	private View.OnClickListener clickListener;
	private SeekListener seekListener;

	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Reapplied after each rebuild from filteredItems. onRefresh zeroes it so a pull-to-refresh
	 * returns to the top, and clearLastPosition drops it.
	 */
	private ScrollPosition lastPosition;
	/**
	 * Holds one entry per folder opened by a tap. It is popped only when a Back load rebuilds the
	 * list.
	 */
	private Stack<ScrollPosition> backStack;
	public View searchAllFolderView;
	public View searchAllTxtView;
	private View noFilesGroup;
	private TextView noFilesText;
    private TextView noFilesRecoverText;
    private ImageView noFilesImage;
	/**
	 * 0 sorts by name, 1 by modification and 2 by size. Any other value makes getComparator return
	 * null, and the items are left in their given order.
	 */
	private int sortFlag;
	private FileItem currentFileItem;
	private boolean isPad;
	/**
	 * Last list passed to setFileItems, setFileItemsAnimated or setSearchFileItemList. isListEmpty
	 * checks it, so it also affects which branch loadFileItems takes.
	 */
	private List<FileItem> searchList;
	private LinearLayout searchAllLayout;
	private Context context;
	/**
	 * Children of the current folder that passed loadFileItems' filters. The list is cleared on
	 * each load and copied into the adapter by refreshList(false) and setDisplayList(null).
	 */
	private List<FileItem> filteredItems;
	/**
	 * Allowed file extensions. Folders are never filtered by it, and a null or empty array lets
	 * every file through.
	 */
	private String[] filterTypes;
	private int viewType;
	/**
	 * Defaults to 10. setSearchAllBtnVisibile acts only when it is 10, and
	 * setNoFilesTextVisibility leaves the search-all views alone when it is 11.
	 */
	private int fileBrowserType;
	private boolean searchMode;
	/**
	 * Snapshot of the message's visibility and text, taken by enterSearchMode and read by
	 * exitSearchMode.
	 */
	private boolean noFilesVisibleBefore;
	private String noFilesTextBefore;
	private String keyword;
	/**
	 * While true, updateNoFilesState does nothing. setFileItems sets it and setSearchFileItemList
	 * clears it.
	 */
	private boolean searchResultMode;

	private final int refreshDelayMs;
	private final int animDurationMs;
	private DirectoryAction directoryAction;
	private boolean isCloudStorage;

	/**
	 * All three constructors set the same defaults and listeners before calling init, because
	 * initViews attaches itemLongClickListener and builds the adapter from viewType. This one
	 * leaves viewType at 0.
	 */
	public KCustomFileListView(Context context) {
		super(context);
		this.sortFlag = 0;
		this.searchAllLayout = null;
		this.filteredItems = new ArrayList();
		this.fileBrowserType = 10;
		this.noFilesVisibleBefore = false;
		this.noFilesTextBefore = null;
		this.refreshDelayMs = 1000;
		this.animDurationMs = 300;
		this.directoryAction = DirectoryAction.Refresh;
		this.isPad = false;
		this.isCloudStorage = false;
		this.searchResultMode = false;
		this.currentItemProvider = new RefreshDataProvider() {
			public FileItem getCurrentItem() {
				return KCustomFileListView.this.currentFileItem;
			}
		};
		// Returns true, which consumes the long press, for a null, editable or non-deletable item.
		// It also returns true for a plain file (not shared, not a folder, not system) while
		// isForeground returns false, after telling the listener. In every other case it returns
		// false, so the list's default long-click handling continues.
		this.itemLongClickListener = new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = true;
				FileItem fileItem = (FileItem) KCustomFileListView.this.listView.getItemAtPosition(position);
				if (fileItem == null) {
					return result;
				}
				if (fileItem.isEditable()) {
					return result;
				}
				if (!FileListAdapter.isDeletable(fileItem)) {
					return result;
				}
				if ((!fileItem.isShared() && !fileItem.isFolder() && !fileItem.isSystem()) && !OfficeApplication.getInstanceFromBase().isForeground()) {
					if (KCustomFileListView.this.listener != null) {
						KCustomFileListView.this.listener.onItemLongPress(true, view, fileItem);
					}
					return result;
				}
				result = false;
				return result;
			}
		};
		this.context = context;
		init();
	}

	/**
	 * Used for layout inflation. Its setup is the same as the single-argument constructor's, and
	 * viewType stays 0.
	 */
	public KCustomFileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.sortFlag = 0;
		this.searchAllLayout = null;
		this.filteredItems = new ArrayList();
		this.fileBrowserType = 10;
		this.noFilesVisibleBefore = false;
		this.noFilesTextBefore = null;
		this.refreshDelayMs = 1000;
		this.animDurationMs = 300;
		this.directoryAction = DirectoryAction.Refresh;
		this.isPad = false;
		this.isCloudStorage = false;
		this.searchResultMode = false;
		this.currentItemProvider = new RefreshDataProvider() {
			public FileItem getCurrentItem() {
				return KCustomFileListView.this.currentFileItem;
			}
		};
		this.itemLongClickListener = new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = true;
				FileItem fileItem = (FileItem) KCustomFileListView.this.listView.getItemAtPosition(position);
				if (fileItem == null) {
					return result;
				}
				if (fileItem.isEditable()) {
					return result;
				}
				if (!FileListAdapter.isDeletable(fileItem)) {
					return result;
				}
				if ((!fileItem.isShared() && !fileItem.isFolder() && !fileItem.isSystem()) && !OfficeApplication.getInstanceFromBase().isForeground()) {
					if (KCustomFileListView.this.listener != null) {
						KCustomFileListView.this.listener.onItemLongPress(true, view, fileItem);
					}
					return result;
				}
				result = false;
				return result;
			}
		};
		this.context = context;
		init();
	}

	/**
	 * viewType is assigned before init because initViews passes it to the FileListAdapter
	 * constructor.
	 */
	public KCustomFileListView(Context context, int viewType) {
		super(context);
		this.sortFlag = 0;
		this.searchAllLayout = null;
		this.filteredItems = new ArrayList();
		this.fileBrowserType = 10;
		this.noFilesVisibleBefore = false;
		this.noFilesTextBefore = null;
		this.refreshDelayMs = 1000;
		this.animDurationMs = 300;
		this.directoryAction = DirectoryAction.Refresh;
		this.isPad = false;
		this.isCloudStorage = false;
		this.searchResultMode = false;
		this.currentItemProvider = new RefreshDataProvider() {
			public FileItem getCurrentItem() {
				return KCustomFileListView.this.currentFileItem;
			}
		};
		this.itemLongClickListener = new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = true;
				FileItem fileItem = (FileItem) KCustomFileListView.this.listView.getItemAtPosition(position);
				if (fileItem == null) {
					return result;
				}
				if (fileItem.isEditable()) {
					return result;
				}
				if (!FileListAdapter.isDeletable(fileItem)) {
					return result;
				}
				if ((!fileItem.isShared() && !fileItem.isFolder() && !fileItem.isSystem()) && !OfficeApplication.getInstanceFromBase().isForeground()) {
					if (KCustomFileListView.this.listener != null) {
						KCustomFileListView.this.listener.onItemLongPress(true, view, fileItem);
					}
					return result;
				}
				result = false;
				return result;
			}
		};
		this.viewType = viewType;
		this.context = context;
		init();
	}

	/**
	 * Only clears the selection; the items stay in the adapter.
	 */
	private void clearAdapter() {
		this.adapter.unselectAll();
	}

	/**
	 * Acts only outside search-result mode and only for the view type equal to
	 * FileTypeHelper.typeOrder[5]. An empty adapter shows the search-not-found text; a null
	 * adapter counts as having items, so the message stays hidden.
	 */
	private void updateNoFilesState() {
		if (!this.searchResultMode && FileTypeHelper.typeOrder[5] == this.viewType) {
			if (this.adapter == null || this.adapter.hasItems()) {
				setNoFilesTextVisibility(8);
			} else {
				setNoFilesTextVisibility(0);
				setTextResId(R.string.documentmanager_searchnotfound);
			}
		}
	}

	/**
	 * For Back, pops the saved entry into lastPosition if the stack has one. For any action it
	 * then reapplies lastPosition. With backStack holding [(12, 40)], a Back load puts row 12 at
	 * 40 px from the top, and popDirectory passes null so it only reapplies lastPosition.
	 */
	private void restoreScrollPosition(DirectoryAction action) {
		if (DirectoryAction.Back.equals(action) && !this.backStack.isEmpty()) {
			this.lastPosition = this.backStack.pop();
		}
		if (this.lastPosition != null) {
			this.listView.setSelectionFromTop(this.lastPosition.position, this.lastPosition.top);
		}
	}

	/**
	 * Does nothing for null or for an item that is not a folder. Otherwise it records the folder
	 * so that refreshCurrent and the default provider reload it.
	 */
	private void openDirectory(FileItem fileItem, DirectoryAction action) {
		if (fileItem != null) {
			if (fileItem.isFolder()) {
				this.currentFileItem = fileItem;
				loadFileItems(fileItem.getChildren(), action);
			}
		}
	}

	/**
	 * Keeps the three most recent keywords and compares them without regard to case. With history
	 * "a", "b", "c": the keyword "b" gives "b", "a", "c"; the keyword "d" gives "d", "a", "b"; the
	 * keyword "A" matches slot 1 and changes nothing.
	 */
	private void saveSearchHistory(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			String history1 = PersistentsMgr.getDefault().getString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY1, "");
			String history2 = PersistentsMgr.getDefault().getString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY2, "");
			if (!keyword.equalsIgnoreCase(history1)) {
				if (keyword.equalsIgnoreCase(history2)) {
					PersistentsMgr.getDefault().putString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY1, keyword);
					PersistentsMgr.getDefault().putString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY2, history1);
					return;
				}
				PersistentsMgr.getDefault().putString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY1, keyword);
                PersistentsMgr.getDefault().putString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY2, history1);
                PersistentsMgr.getDefault().putString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY3, history2);
			}
		}
	}

	/**
	 * Filters the given children into filteredItems, sets the empty message, then rebuilds the
	 * adapter. A Refresh in search mode with a search listener skips all of this and only calls
	 * onNotifySearch.
	 */
	private void loadFileItems(FileItem[] files, DirectoryAction action) {
		if (this.searchMode && this.searchNotifyListener != null && action == DirectoryAction.Refresh) {
			this.searchNotifyListener.onNotifySearch();
		} else {
			this.directoryAction = action;
			// Stops the refresh spinner 1000 ms later whether or not a swipe started it.
			this.swipeRefreshLayout.postDelayed(new Runnable() {
				public void run() {
					if (KCustomFileListView.this.swipeRefreshLayout != null) {
						KCustomFileListView.this.swipeRefreshLayout.setRefreshing(false);
					}
				}
			}, 1000);
			this.filteredItems.clear();
			// && binds before ||, so this branch runs when the folder has children or searchList
			// is non-empty. An empty folder with a non-empty searchList therefore ends at the
			// filteredItems size check below and shows the message there.
			if (files != null && files.length != 0 || !isListEmpty()) {
				setNoFilesTextVisibility(8);
				int i;
				Set<String> typeSet = null;
				if (this.filterTypes != null) {
					// Lookups lower-case the extension, so the added lower-case copies are what
					// let a filter of "PDF" match "report.pdf".
					typeSet = new HashSet(Arrays.asList(this.filterTypes));
					for (i = 0; i < this.filterTypes.length; i++) {
						typeSet.add(this.filterTypes[i].toLowerCase());
					}
				}
				for (i = 0; files != null && i < files.length; i++) {
					// Hidden or missing entries are always dropped and folders are always kept. A
					// file is kept when no filter is set or its lower-cased extension is in the
					// set; when a filter is set, a file with no extension is dropped.
					if (!files[i].isHidden() && files[i].exists()) {
						if (files[i].isFolder()) {
							this.filteredItems.add(files[i]);
						} else if (typeSet == null || typeSet.size() <= 0) {
							this.filteredItems.add(files[i]);
						} else {
							String extensionName = StringUtils.getExtensionName(files[i].getName());
							if (!TextUtils.isEmpty(extensionName)) {
								if (typeSet.contains(extensionName.toLowerCase())) {
									this.filteredItems.add(files[i]);
								}
							}
						}
					}
				}
				if (this.filteredItems.size() == 0) {
					setNoFilesTextVisibility(0);
				}
			} else {
				// The specific texts below are set after setNoFilesTextVisibility, because that
				// call resets the text outside search mode. Offline, either the message text
				// changes or a toast is shown, depending on the checks below.
				setNoFilesTextVisibility(0);
				if (!NetworkUtils.isNetworkConnected(getContext())) {
					if (VersionManager.getInstance().isJpMyTCom()) {
						this.noFilesText.setText(R.string.documentmanager_loginView_toastNetError);
					} else if (this.isCloudStorage) {
						ToastUtil.showToastResWithDuration(getContext(), R.string.documentmanager_tips_network_error, Toast.LENGTH_SHORT);
					}
				} else {
					this.noFilesText.setText(R.string.documentmanager_nofilesindirectory);
				}
			}
			// Still runs when nothing was found, so the adapter is emptied and the scroll position
			// is reapplied.
			refreshList(false);
		}
	}

	/**
	 * Returns false only when a deletable item cannot be reported because the listener or the item
	 * is null. A non-deletable item returns true without notifying anyone.
	 */
	private boolean notifyItemAction(FileItem fileItem, int positionId) {
		boolean ret = true;
		if (FileListAdapter.isDeletable(fileItem)) {
			if (this.listener != null && fileItem != null) {
				this.listener.onItemAction(fileItem, positionId);
			} else {
				ret = false;
			}
		}
		return ret;
	}

	private Comparator<FileItem> getComparator() {
		if (this.sortFlag == 0) {
			return FileItemSorters.NameSorter.BY_NAME;
		}
		if (1 == this.sortFlag) {
			return FileItemSorters.ModifiedItemSorter.BY_MODIFIED_ITEM;
		}
		if (2 == this.sortFlag) {
			return FileItemSorters.SizeSorter.BY_SIZE;
		}
		return null;
	}

	private Comparator<RoamingAndFileNode> getRoamingDateComparator() {
		return FileItemSorters.ModifiedNodeSorter.BY_MODIFIED_NODE;
	}

	/**
	 * Highlights the row and scrolls it into view; -1 clears the highlight.
	 */
	private void setSelectedFileItem(int positionId) {
		setFileItemHighlight(positionId);
		this.listView.setSelection(positionId);
	}

	/**
	 * isPad must be set before initViews chooses the layout, and the click handler must exist
	 * before initViews attaches it.
	 */
	private void init() {
		this.isPad = DeviceUtil.isPadDevice(getContext());
		this.itemClickListener = new ItemClickHandler();
		initViews();
		setRefreshDataCallback(this.currentItemProvider);
	}

	/**
	 * Sorts the given list in place and returns the same list. A null list or an unknown sortFlag
	 * leaves it unchanged, and comparator exceptions are swallowed. The method synchronizes on
	 * this view.
	 */
	public synchronized List<FileItem> sortItems(List<FileItem> result) {
		try {
			Comparator<FileItem> comp = getComparator();
			if (!(comp == null || result == null)) {
				Collections.sort(result, comp);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Inflates the pad or phone layout into this view and wires the list, adapter and message
	 * views. It must run before any method that touches them, and backStack is created last.
	 */
	protected void initViews() {
		LayoutInflater.from(getContext()).inflate(this.isPad ? R.layout.public_pad_custom_file_list_view : R.layout.public_phone_custom_file_list_view, this);
		this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		this.swipeRefreshLayout.setOnRefreshListener(this);
		this.swipeRefreshLayout.setColorSchemeResources(new int[]
                    {
					R.color.phone_public_color_swipe_refresh_layout_1,
					R.color.phone_public_color_swipe_refresh_layout_2,
					R.color.phone_public_color_swipe_refresh_layout_3,
					R.color.phone_public_color_swipe_refresh_layout_4
				});
		if (DeviceUtil.isPadDevice(this.context)) {
			this.listView = (AnimListView) findViewById(R.id.file_listview);
		} else {
			this.listView = (LoadMoreListView) findViewById(R.id.file_listview);
		}
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.listView.setOnItemLongClickListener(this.itemLongClickListener);
		if (!DeviceUtil.isPadDevice(this.context)) {
			((LoadMoreListView) this.listView).setCalledback(new LoadMoreListView.LoadCallback() {
				public void callback() {
				}
			});
			((LoadMoreListView) this.listView).setPullLoadEnable(false);
		}
		// After a list animation ends: in search mode with a listener, drops missing search
		// results and notifies that listener; otherwise asks refreshDataProvider for the folder
		// and reloads it.
		this.listView.setAnimEndCallback(new Runnable() {
			public void run() {
				if (KCustomFileListView.this.searchMode && KCustomFileListView.this.searchNotifyListener != null) {
					KCustomFileListView.this.reloadSearch(true);
					KCustomFileListView.this.searchNotifyListener.onNotifySearch();
				} else {
					KCustomFileListView.this.currentFileItem = KCustomFileListView.this.refreshDataProvider.getCurrentItem();
					KCustomFileListView.this.refreshCurrent();
				}
			}
		});
		this.adapter = new FileListAdapter(getContext(), this.viewType);
		this.adapter.init();
		// Both buttons store FILEBROWSER_SHOWALL (true here, false below) and then rebuild the
		// list through resetAndSort.
		this.adapter.setItemClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatBroadcaster.sendEvent("public_txtfilter_showall");
				PersistentsMgr.getDefault().putBoolean(PersistentPublicKeys.FILEBROWSER_SHOWALL, true);
				KCustomFileListView.this.resetAndSort();
			}
		});
		this.adapter.setActionClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatBroadcaster.sendEvent("public_txtfilter_simplifylist");
				PersistentsMgr.getDefault().putBoolean(PersistentPublicKeys.FILEBROWSER_SHOWALL, false);
				KCustomFileListView.this.resetAndSort();
			}
		});
		this.listView.setAdapter(this.adapter);
		this.noFilesGroup =  findViewById(R.id.nofilemessage_group);
		this.noFilesText = (TextView) findViewById(R.id.nofilemessage);
        this.noFilesRecoverText = (TextView) findViewById(R.id.nofilemessage_recover);
        this.noFilesImage=(ImageView) findViewById(R.id.nofilemessage_img);
		this.searchAllFolderView = findViewById(R.id.search_all_folder);
		this.searchAllTxtView = findViewById(R.id.search_all_txt);
		// Calls seekListener without a null check, so setSeekListener must have been called before
		// the view can be clicked.
		this.searchAllFolderView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KCustomFileListView.this.seekListener.onSeek();
				KCustomFileListView.this.updateSearchAllButtons(IFinder.SeekType.OnFresh);
			}
		});
        this.noFilesRecoverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
		this.backStack = new Stack<ScrollPosition>();
	}

	public void removeFooter(View footerView) {
		this.listView.removeFooterView(footerView);
	}

	/**
	 * The search-all views become visible only while the empty message shows and the seek type is
	 * SeekCurrent. Otherwise they are set INVISIBLE, not GONE.
	 */
	public void updateSearchAllButtons(IFinder.SeekType type) {
		if (this.noFilesText.getVisibility() == View.VISIBLE && type == IFinder.SeekType.SeekCurrent) {
			this.searchAllFolderView.setVisibility(View.VISIBLE);
			this.searchAllTxtView.setVisibility(View.VISIBLE);
			return;
		}
		this.searchAllFolderView.setVisibility(View.INVISIBLE);
		this.searchAllTxtView.setVisibility(View.INVISIBLE);
	}

	/**
	 * fileItem must not be null: its name is logged before openDirectory's null check.
	 */
	public void enterDirectory(FileItem fileItem) {
		LogUtil.logWarn(logTag, "enterDirectory: " + fileItem.getName());
		openDirectory(fileItem, DirectoryAction.Enter);
	}

	/**
	 * Replaces the adapter contents with the given list, with no filtering or sorting.
	 * Notification is off during clear and add, and a single notifyDataSetChanged follows. The
	 * list is kept by reference, so reloadSearch later removes missing items from the caller's
	 * list.
	 */
	public void setFileItems(List<FileItem> fileItems, String filter, boolean searchMode) {
		this.searchList = fileItems;
		this.keyword = filter;
		this.searchResultMode = searchMode;
		this.adapter.setFilter(filter, searchMode);
		this.adapter.setNotifyOnChange(false);
		this.adapter.clear();
		this.adapter.addItems(fileItems);
		this.adapter.notifyDataSetChanged();
		setFileItemHighlight(-1);
		if (this.searchList.size() > 0) {
			setNoFilesTextVisibility(8);
		}
		updateNoFilesState();
	}

	/**
	 * Same as setFileItems, plus a more-click listener and an optional slide from the right
	 * (animationType true) or from the left (false). The slide plays only when the list is
	 * non-empty.
	 */
	public void setFileItemsAnimated(List<FileItem> fileItems, String filter, boolean searchMode, OnClickListener clickListener, boolean animationFlag, boolean animationType) {
		this.searchList = fileItems;
		this.keyword = filter;
		this.searchResultMode = searchMode;
		this.adapter.setFilter(filter, searchMode);
		this.clickListener = clickListener;
		this.adapter.setMoreClickListener(this.clickListener);
		this.adapter.setNotifyOnChange(false);
		this.adapter.clear();
		this.adapter.addItems(fileItems);
		this.adapter.notifyDataSetChanged();
		setFileItemHighlight(-1);
		if (this.searchList.size() > 0) {
			setNoFilesTextVisibility(8);
			if (animationFlag && Build.VERSION.SDK_INT >= 11) {
				if (animationType) {
					slideInAnimation();
				} else {
					slideOutAnimation();
				}
			}
		}
		updateNoFilesState();
	}

	/**
	 * When animated is true, only re-sorts what the adapter already holds. Otherwise it rebuilds
	 * from filteredItems, sorts, reapplies the scroll position for directoryAction and updates the
	 * message; exceptions are swallowed.
	 */
	public void refreshList(boolean animated) {
		setFileItemHighlight(-1);
		if (animated) {
			Comparator<FileItem> comparator = getComparator();
			if (comparator != null) {
				this.adapter.sort(comparator);
			}
			notifyAdapterChanged();
			return;
		}
		try {
			setFileItemHighlight(-1);
			this.adapter.clear();
			this.adapter.addItems(this.filteredItems);
			Comparator<FileItem> comparator = getComparator();
			if (comparator != null) {
				this.adapter.sort(comparator);
			}
			notifyAdapterChanged();
			restoreScrollPosition(this.directoryAction);
			updateNoFilesState();
		} catch (Exception e) {
		}
	}

	public void notifyAdapterChanged() {
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Below API 19 a ListView footer added after setAdapter does not show, so the adapter is set
	 * again and the first visible row and its offset are restored.
	 */
	public void addFooter(View view) {
		int scrollTop = 0;
		this.listView.addFooterView(view);
		if (Build.VERSION.SDK_INT < 19) {
			int position = this.listView.getFirstVisiblePosition();
			View scrollView = this.listView.getChildAt(0);
			if (scrollView != null) {
				scrollTop = scrollView.getTop();
			}
			this.listView.setAdapter(this.adapter);
			this.listView.setSelectionFromTop(position, scrollTop);
		}
	}

	/**
	 * fileItem must not be null. The Back action makes restoreScrollPosition pop backStack.
	 */
	public void backDirectory(FileItem fileItem) {
		LogUtil.logWarn(logTag, "backDirectory: " + fileItem.getName());
		openDirectory(fileItem, DirectoryAction.Back);
	}

	/**
	 * With null, goes back to the sorted folder listing and clears searchList. With a list, shows
	 * it unsorted and does not store it in searchList. Both cases hide the message and the
	 * search-all footer.
	 */
	public void setDisplayList(List<FileItem> fileItems) {
		if (fileItems == null) {
			this.searchList = null;
			this.adapter.clear();
			this.adapter.addItems(this.filteredItems);
			Comparator<FileItem> comparator = getComparator();
			if (comparator != null) {
				this.adapter.sort(comparator);
			}
		} else {
			this.adapter.clear();
			this.adapter.addItems(fileItems);
		}
		setNoFilesTextVisibility(8);
		updateNoFilesState();
		hideSearchAllButton();
		notifyAdapterChanged();
	}

	/**
	 * Walks backwards so that removing an item does not skip the one after it. With refresh true,
	 * the scan cache is marked dirty and an OnFresh progress is sent, but only when search is
	 * supported and a keyword is set.
	 */
	public void reloadSearch(boolean refresh) {
		if (this.searchList != null) {
			for (int i = this.searchList.size() - 1; i >= 0; i--) {
				if (!this.searchList.get(i).exists()) {
					this.searchList.remove(i);
				}
			}
			setSearchFileItemList(this.searchList);
		}
		if (refresh) {
			if (DeviceUtil.isSearchSupported(this.context) && !TextUtils.isEmpty(this.keyword)) {
				ScanCache.getInstance().markAllDirty();
				BrowserFinder.getInstance().sendProgress(IFinder.SeekType.OnFresh, ScanCache.getInstance().getFlags());
			}
			notifyAdapterChanged();
		}
	}

	public void refreshCurrent() {
		if (this.currentFileItem != null) {
			openDirectory(this.currentFileItem, DirectoryAction.Refresh);
		}
	}

	public void refreshItem(FileItem item) {
		if (item != null) {
			openDirectory(item, DirectoryAction.Refresh);
		}
	}

	/**
	 * True for a null or empty searchList.
	 */
	public boolean isListEmpty() {
		return this.searchList == null || (this.searchList != null && this.searchList.size() == 0);
	}

	/**
	 * Reapplies lastPosition without popping backStack.
	 */
	public void popDirectory() {
		restoreScrollPosition(null);
	}

	public void clearList() {
		this.adapter.clear();
		notifyAdapterChanged();
	}

	public void resetDisplayList() {
		setDisplayList(null);
	}

	public FileListAdapter getAdapter() {
		return this.adapter;
	}

	public int getAdapterSize() {
		return this.adapter.getCount();
	}

	public List<FileItem> getAllFileItems() {
		return this.adapter.getAllItems();
	}

	public Map<FileItem, Boolean> getCheckedItems() {
		return this.adapter.getCheckedItems();
	}

	public int getFileItemHighlight() {
		return this.adapter.getSelectedPosition();
	}

	public AnimListView getListView() {
		return this.listView;
	}

	public List<FileItem> getSearchList() {
		return this.searchList;
	}

	public FileItem getSelectedRadioFileItem() {
		return this.adapter.getSelectedItem();
	}

	public int getSortFlag() {
		return this.sortFlag;
	}

	/**
	 * Builds the footer (a spacer above a button) once and reuses it after that. It is removed
	 * before being added so it never appears twice, and nothing happens when the adapter is empty.
	 * The button also needs seekListener to be set.
	 */
	public void showSearchAllButton() {
		if (!this.adapter.isEmpty()) {
			if (this.searchAllLayout == null) {
				Button searchButton = new Button(getContext());
				searchButton.setGravity(Gravity.CENTER);
				searchButton.setMinimumWidth(80);
				searchButton.setMinimumHeight(80);
				searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_file_button_style));
				searchButton.setText(R.string.documentmanager_search_all_folder);
				searchButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						KCustomFileListView.this.seekListener.onSeek();
						KCustomFileListView.this.removeSearchAllButton();
					}
				});
				TextView txtSpace = new TextView(getContext());
				txtSpace.setHeight(getResources().getDimensionPixelSize(R.dimen.documentmanager_search_aplaceholder_heigth));
				txtSpace.setVisibility(View.INVISIBLE);
				this.searchAllLayout = new LinearLayout(getContext());
				this.searchAllLayout.setOrientation(LinearLayout.VERTICAL);
				this.searchAllLayout.addView(txtSpace);
				this.searchAllLayout.addView(searchButton);
			}
			removeSearchAllButton();
			addFooter(this.searchAllLayout);
		}
	}

	public void removeSearchAllButton() {
		removeFooter(this.searchAllLayout);
	}

	public void hideSearchAllButton() {
		removeSearchAllButton();
	}

	public void updateLoadMore() {
		if (MemberCenterConfig.getInstance().isEnabled(this.context)) {
			if (this.adapter.getCount() >= 10) {
			}
		}
	}

	public void reloadSearchResults() {
		reloadSearch(true);
	}

	/**
	 * Selects every deletable item and redraws the list.
	 */
	public void refreshAdapter() {
		this.adapter.selectAllDeletable();
		notifyAdapterChanged();
	}

	public void clearItemHighlight() {
		this.adapter.unselectAll();
		notifyAdapterChanged();
	}

	public void refreshAdapterState() {
		if (this.adapter != null) {
			this.adapter.notifySelectionChanged();
		}
	}

	public boolean hasSearchResults() {
		return this.searchList != null && this.searchList.size() != 0;
	}

	public void clearLastPosition() {
		this.lastPosition = null;
	}

	/**
	 * Swipe-to-refresh callback; it does nothing while no provider is set. It clears the
	 * selection, reads the folder again, schedules the spinner stop, moves lastPosition to (0, 0)
	 * and starts a rescan when a keyword is set. It then reloads with Refresh, which goes to the
	 * search listener instead while in search mode.
	 */
	@Override
	public void onRefresh() {
		if (this.refreshDataProvider != null) {
			clearAdapter();
			notifyAdapterChanged();
			this.currentFileItem = this.refreshDataProvider.getCurrentItem();
			this.swipeRefreshLayout.postDelayed(new Runnable() {
				public void run() {
					if (KCustomFileListView.this.swipeRefreshLayout != null) {
						KCustomFileListView.this.swipeRefreshLayout.setRefreshing(false);
					}
				}
			}, 1000);
			if (this.lastPosition != null) {
				this.lastPosition.top = 0;
				this.lastPosition.position = 0;
			}
			if (DeviceUtil.isSearchSupported(this.context) && !TextUtils.isEmpty(this.keyword)) {
				ScanCache.getInstance().markAllDirty();
				BrowserFinder.getInstance().sendProgress(IFinder.SeekType.OnFresh, ScanCache.getInstance().getFlags());
			}
			openDirectory(this.currentFileItem, DirectoryAction.Refresh);
		}
	}

	/**
	 * The snapshot is taken before hiding, because hiding changes the visibility it records.
	 */
	public void enterSearchMode() {
		this.searchMode = true;
		this.noFilesVisibleBefore = this.noFilesText.getVisibility() == View.VISIBLE;
		this.noFilesTextBefore = this.noFilesText.getText().toString();
		setNoFilesTextVisibility(8);
	}

	public void setAdapterKeyWord(String searchWord) {
		this.adapter.setFilterText(searchWord);
	}

	public void setCheckChangeItem(FileItem fileItem) {
		this.adapter.toggleItem(fileItem);
	}

	public void setCustomFileListViewListener(CustomFileListViewListener l) {
		this.listener = l;
		this.adapter.setCheckListener(l);
	}

	public void setFileBrowserTypeID(int id) {
		this.fileBrowserType = id;
	}

	public void setFileItemCheckBoxEnabled(boolean enabled) {
		this.adapter.setSelectMode(enabled);
	}

	public void setFileItemClickable(boolean clickable) {
		this.adapter.setClickable(clickable);
	}

	public void setFileItemDateVisibility(boolean visible) {
		this.adapter.setShowModifyDate(visible);
	}

	/**
	 * Skipped when VersionManager.isTv() or isWomarket() returns true.
	 */
	public void setFileItemHighlight(int positionId) {
		if (!VersionManager.isTv() && !VersionManager.isWomarket()) {
			this.adapter.setSelectedPosition(positionId);
		}
	}

	public void setFileItemPropertyButtonEnabled(boolean enabled) {
		this.adapter.setShowRadio(enabled);
	}

	/**
	 * Selects the item through its adapter index from indexOf.
	 */
	public void setFileItemRadioSelected(FileItem fileItem) {
		this.adapter.selectItemAt(this.adapter.indexOf(fileItem));
	}

	public void setFileItemSelectRadioEnabled(boolean enabled) {
		this.adapter.setShowCheckBox(enabled);
	}

	public void setFileItemSizeVisibility(boolean visible) {
		this.adapter.setShowPath(visible);
	}

	public void setFilterTypes(String[] filterTypes) {
		this.filterTypes = filterTypes;
	}

	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		this.listView.setFocusable(focusable);
	}

	public void setFocusableInTouchMode(boolean focusableInTouchMode) {
		super.setFocusableInTouchMode(focusableInTouchMode);
		this.listView.setFocusableInTouchMode(focusableInTouchMode);
	}

	public void setIsCloudStorageList(boolean isList) {
		this.isCloudStorage = isList;
	}

	public void setNoFilesRecoverVisibility(int visibility) {
		if (MemberCenterConfig.getInstance().isEnabled(context)) {
            this.noFilesRecoverText.setVisibility(visibility);
        }
	}
	

	/**
	 * Takes 0 (VISIBLE) or 8 (GONE). The image is shown only on pads and the recover text is
	 * always hidden. Outside search mode the text is reset to the default. In search mode, unless
	 * fileBrowserType is 11, the search-all views follow the visibility, with GONE turned into
	 * INVISIBLE.
	 */
	public void setNoFilesTextVisibility(int visibility) {
        this.noFilesGroup.setVisibility(visibility);
		this.noFilesImage.setVisibility(isPad? visibility : View.GONE);
        this.noFilesRecoverText.setVisibility(View.GONE);
		if (!searchMode) {
			this.noFilesText.setText(R.string.documentmanager_nofilesindirectory);
			if (!isPad) {
				noFilesImage.setImageResource(R.drawable.phone_home_file_list_on_record);
			}
		} else if (this.fileBrowserType != 11) {
			if (visibility == View.GONE) {
				this.searchAllFolderView.setVisibility(View.INVISIBLE);
				this.searchAllTxtView.setVisibility(View.INVISIBLE);
			} else {
				this.searchAllFolderView.setVisibility(visibility);
				this.searchAllTxtView.setVisibility(visibility);
			}
		}
		this.noFilesText.setVisibility(visibility);
	}

	public void setNotifySearchListener(SearchNotifyListener listener) {
		this.searchNotifyListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
	}

	public void setRefreshDataCallback(RefreshDataProvider refreshCallback) {
		this.refreshDataProvider = refreshCallback;
	}

	/**
	 * Acts only when fileBrowserType is 10, and turns GONE into INVISIBLE so the views keep their
	 * space.
	 */
	public void setSearchAllBtnVisibile(int visibility) {
		if (this.fileBrowserType == 10) {
			if (visibility == View.GONE) {
				this.searchAllFolderView.setVisibility(View.INVISIBLE);
				this.searchAllTxtView.setVisibility(View.INVISIBLE);
				return;
			}
			this.searchAllFolderView.setVisibility(visibility);
			this.searchAllTxtView.setVisibility(visibility);
		}
	}

	/**
	 * Like setFileItems but with no filter, and it clears searchResultMode so that
	 * updateNoFilesState can show the not-found text.
	 */
	public void setSearchFileItemList(List<FileItem> searchItems) {
		this.searchList = searchItems;
		this.searchResultMode = false;
		this.adapter.setNotifyOnChange(false);
		this.adapter.clear();
		this.adapter.addItems(searchItems);
		this.adapter.notifyDataSetChanged();
		setFileItemHighlight(-1);
		if (this.searchList.size() > 0) {
			setNoFilesTextVisibility(8);
		}
		updateNoFilesState();
	}

	public void setSeekListener(SeekListener listener) {
		this.seekListener = listener;
	}

	public void setSelectStateChangeListener(SelectStateListener listener) {
		this.adapter.setSelectionListener(listener);
	}

	/**
	 * Finds the row by an exact path match over the adapter and passes -1 when no path matches.
	 * selectedItem must not be null.
	 */
	public void setSelectedFileItem(FileItem selectedItem) {
		int i = 0;
		while (true) {
			if (i >= this.adapter.getCount()) {
				i = -1;
				break;
			}
			if (this.adapter.getItem(i).getPath().equals(selectedItem.getPath())) {
				break;
			}
			i++;
		}
		setSelectedFileItem(i);
	}

	public void setSortFlag(int sortFlag) {
		this.sortFlag = sortFlag;
	}

	public void setTextResId(int resId) {
		this.noFilesText.setText(resId);
	}

	public void setThumbtackCheckBoxEnabled(boolean enabled) {
		this.adapter.setShowThumbtack(enabled);
	}

	/**
	 * Restores the message only if it was visible when search mode began.
	 */
	public void exitSearchMode() {
		this.searchMode = false;
		if (this.noFilesVisibleBefore) {
			this.noFilesText.setText(this.noFilesTextBefore);
			setNoFilesTextVisibility(0);
		}
	}

	public boolean isSearchMode() {
		return this.searchMode;
	}

	/**
	 * The animation is relative to the view's own width and starts one full width to the right,
	 * ending at its place after 300 ms.
	 */
	public void slideInAnimation() {
		TranslateAnimation animation = new TranslateAnimation(1, 1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f);
		animation.setDuration(300);
		this.listView.startAnimation(animation);
	}

	/**
	 * Starts one full width to the left and also ends at the view's place after 300 ms.
	 */
	public void slideOutAnimation() {
		TranslateAnimation animation = new TranslateAnimation(1, -1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f);
		animation.setDuration(300);
		this.listView.startAnimation(animation);
	}

	public void disableLoadMore() {
		if (DeviceUtil.isSearchSupported(this.context)) {
			((LoadMoreListView) this.listView).setPullLoadEnable(false);
		}
	}

	/**
	 * Lets the adapter reload its own items rather than filteredItems, sorts them by sortFlag and
	 * scrolls back to the first row.
	 */
	public void resetAndSort() {
		this.adapter.clear();
		this.adapter.reloadItems();
		Comparator<FileItem> comparator = getComparator();
		if (comparator != null) {
			this.adapter.sort(comparator);
		}
		notifyAdapterChanged();
		this.listView.smoothScrollToPosition(0);
	}
}
