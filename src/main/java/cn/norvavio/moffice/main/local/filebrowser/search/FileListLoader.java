/*
 * Fills the per-category file-list tabs from scan results as a finder reports progress. The
 * IFinder callbacks hand each seek start, progress or finish to a SeekDispatcher. Its callback
 * rebuilds the last selected category first and then any other empty one, filtering by the search
 * text on search pages. Results are posted to each list view, where populateView sets the items,
 * toggles pull-to-load-more and shows the searching or not-found text. Tapping load more enters
 * load-more state, raises loadLimit, marks the scan cache dirty and asks the finder to resend its
 * progress flags.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import android.os.Handler;
import android.view.View;

import cn.norvavio.moffice.main.common.progress.ProgressManager;
import cn.norvavio.moffice.main.common.viewcontrols.LoadMoreListView;
import cn.norvavio.moffice.main.local.filebrowser.FileTypeHelper;
import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.operator.scan.ScanCache;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.BrowserFinder;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder.SeekType;
import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.resource.R;

import java.util.HashSet;
import java.util.List;

public class FileListLoader implements IFinder.Listener {

	private BaseFileBrowser host = null;

	private String searchPath = null;

	private long initialLoadCount = 4;

	private long loadStep = 20;

	/**
	 * Starts at initialLoadCount (4) and grows by loadStep (20) on each load-more tap, giving 4,
	 * 24, 44. resetLoadLimit returns it to 4.
	 */
	private long loadLimit = initialLoadCount;
	
	private String keyword = "";

	/**
	 * It is 0 before any load-more tap and 1 after. In state 1, a low-memory device gets emptied
	 * result lists, and pull-to-load is enabled only on non-empty tabs.
	 */
	public int loadState = 0;

	/**
	 * Set on the first load-more tap, together with showing the progress dialog.
	 */
	public boolean hasLoadedMore = false;

	private boolean loading = false;
	
	private boolean finished = false;

	private SeekDispatcher seekController;
	
	private Handler handler;
	
	public FileListLoader(BaseFileBrowser host, SearchController searchController) {
		this.host = host;
		seekController = new SeekDispatcher(createSeekCallback());
		handler = new Handler();
	}
	
	private SeekDispatcher.SeekCallback createSeekCallback() {
		return new SeekDispatcher.SeekCallback() {

			@Override
			public void onSeek(SeekType type, int flags, boolean isSeekFinished) {
				try {
					// The last selected tab is rebuilt first. The loop then fills only the other
					// tabs whose adapters are still empty, so populated tabs are not redone on
					// every progress tick.
					int sortIndex = host.getSortIndex(FileBrowserStore.getLastSelectedType());
					searchCategory(sortIndex, sortIndex, type, flags, isSeekFinished);
					for (int i = 0; i < FileTypeHelper.typeOrder.length; ++i) {
						if (i != sortIndex && host.getFileListViews().get(i).getAdapterSize() == 0) {
							searchCategory(sortIndex, i, type, flags, isSeekFinished);
						}
					}
				} catch (Exception e) {
				}
			}

			private void searchCategory(int defaultIndex, final int index, SeekType type, int progress, final boolean isSeekFinished) {
				// A category whose bit is clear in the flags is skipped until the seek finishes.
				// Even then it is skipped if the cache counts entries for it and its list is
				// non-empty. For example, mid-seek flags without bit 2 leave tab 2 alone.
				if (!ScanCache.isBitSet(progress, index)) {
					if (!isSeekFinished) {
						return;
					}
					KCustomFileListView listView = host.getFileListViews().get(index);
					if (ScanCache.getInstance().getCategoryCount(index) != 0 && listView.getAdapterSize() != 0) {
						return;
					}
				}
				searchPath = null;
				final boolean isSearching;
				int handlerType = host.getPathController().getCurrentFragment()
						.getType();
				// Handler types 6 and 8 count as search pages, and only there is the search text
				// read. A null or empty text falls back to collecting every cached path of the
				// category.
				if (handlerType == 6
						|| handlerType == 8) {
					isSearching = true;
				} else {
					isSearching = false;
				}
				boolean useKeyword = false;
				if (isSearching) {
					searchPath = host.getSearchText();
					useKeyword = searchPath != null && searchPath.length() > 0;
				}
				final KCustomFileListView listView = host.getFileListViews().get(index);
				HashSet<String> paths = ScanCache.getInstance().getCategoryPaths(index);
				final List<FileItem> items = listView
						.sortItems((useKeyword) ? FileSearcher.searchFiles(
								paths, searchPath, null) : FileSearcher
								.collectFiles(paths));
				// 设置本地文件头部
				if (items != null && items.size() > 0) {
					FileItem item = items.get(0);
					if (item instanceof LocalFileNode) {
						((LocalFileNode) item).isLocalFileHead = true;
					}
				}
				// In load-more state on a low-memory device the results are dropped, so the view
				// falls through to its empty-list text.
				if (loadState == 1 && DeviceUtil.isLowMemory(host.getActivity())) {
					items.clear();
				}

				final boolean isSearchingFin = useKeyword;
				// View.post runs the update on the UI thread. Sorting and filtering above stay on
				// the calling thread.
				listView.post(new Runnable() {
					
					@Override
					public void run() {
						// Passes isSeekFinished as fullPaths, with keepState true and no animation
						// or load-more footer.
						populateView(listView, items, isSeekFinished, searchPath, isSearchingFin, false, false, true);
					}
				});
			}
		};
	}

	private void populateView(final KCustomFileListView listView,
			final List<FileItem> items, final boolean fullPaths,
			final String searchPath2, final boolean isSearchingFin, boolean animate,
			boolean showLoadMore, boolean keepState) {
		try {
			ProgressManager.hideProgress(host.getActivity());
			listView.setFileItemsAnimated(items, searchPath2, isSearchingFin,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the first tap out of state 0 shows the progress dialog. Later
							// taps just grow the limit and resend progress.
							if (loadState != 1) {
								ProgressManager.showProgress(host.getActivity());
								hasLoadedMore = true;
							}
							loadState = 1;
							loadLimit += loadStep;
							ScanCache.getInstance().markAllDirty();
							BrowserFinder.getInstance().sendProgress(
									SeekType.OnFresh,
									ScanCache.getInstance().getFlags());
						}
					}, animate, showLoadMore);
			// Pull-to-load is turned on only in state 1 with results, and only for tabs that
			// already hold items. State 0, or an empty result in state 1, turns it off on every
			// tab.
			if (loadState == 1) {
				if (items.size() == 0) {
					for (int index = 0; index < FileTypeHelper.typeOrder.length; ++index) {
						((LoadMoreListView) host.getFileListViews()
								.get(index).getListView()).setPullLoadEnable(false);
					}
				} else {
					for (int index = 0; index < FileTypeHelper.typeOrder.length; ++index) {
						KCustomFileListView tabListView = host.getFileListViews().get(index);
						if (!tabListView.isListEmpty())
						    ((LoadMoreListView) tabListView.getListView()).setPullLoadEnable(true);
					}
				}
			} else if (loadState == 0) {
				for (int index = 0; index < FileTypeHelper.typeOrder.length; ++index) {
					((LoadMoreListView) host.getFileListViews()
							.get(index).getListView()).setPullLoadEnable(false);
				}
			}
			if (items.size() == 0) {
				listView.setNoFilesTextVisibility(View.VISIBLE);
				// For an empty list, an unfinished seek that is not a kept keyword search shows
				// the searching tip. A finished seek, or a keyword search with keepState, shows
				// not found, and only keyword searches show the recover control. Since onSeek
				// passes keepState true, an unfinished keyword search already reads not found.
				if (!fullPaths
						&& (!isSearchingFin || !keepState)) {
					listView.setTextResId(R.string.documentmanager_searching_tips);
					listView.setNoFilesRecoverVisibility(View.GONE);
				} else {
					listView.setTextResId(R.string.documentmanager_searchnotfound);
					if (isSearchingFin) {
						listView.setNoFilesRecoverVisibility(View.VISIBLE);
					}
				}
			}
			// The load-more footer is updated only when the last selected type maps to tab index
			// 0.
			if (host.getSortIndex(FileBrowserStore
					.getLastSelectedType()) == 0) {
				listView.updateLoadMore();
			}
			listView.notifyAdapterChanged();
			// Adapter state is refreshed only for the list view the browser currently shows.
			if (listView.equals(host.getFileListView())) {
				listView.refreshAdapterState();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		seekController.cancel();
	}

	@Override
	public void onSeekStart(SeekType type) {
		// Integer.MAX_VALUE sets bits 0 to 30, so every category index below 31 passes the
		// isBitSet check in searchCategory on a seek start.
		seekController.schedule(type, Integer.MAX_VALUE, seekController.isExclusive());
	}

	@Override
	public void onSeekProgress(SeekType type, int progress) {
		// Progress is scheduled as unfinished. Only onSeekFinish passes true, which lets
		// categories without their bit still be filled.
		seekController.schedule(type, progress, false);
	}

	public void resetLoadLimit() {
		loadLimit = initialLoadCount;
	}

	@Override
	public void onSeekFinish(SeekType mode, int mask) {
		seekController.schedule(mode, mask, true);
	}
	
	public void markFinished() {
		finished = true;
	}
	
}
