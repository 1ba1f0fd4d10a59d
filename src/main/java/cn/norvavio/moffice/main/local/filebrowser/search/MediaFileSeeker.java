/*
 * Runs file searches off the UI thread and shows the matches in the browser's first file list
 * view. Finder events arrive through the IFinder.Listener methods and are handed to a
 * SeekDispatcher, which merges bursts and calls TheSeekCallback on its background thread. That
 * callback collects matches, from the MediaStore images table on page type 12 or from the scan
 * cache elsewhere, sorts them and posts showSeekResults to the view. Both the collect and the
 * display step return early unless the current fragment type is 6 or 8, checked again on the UI
 * thread because it can change between the two.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.util.SparseArray;
import android.view.View;

import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.operator.LocalFileLoader;
import cn.norvavio.moffice.main.local.filebrowser.operator.scan.ScanCache;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder.SeekType;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 媒体库类型文件的搜索
 *
 */
public class MediaFileSeeker implements IFinder.Listener{
    /**
     * 文件浏览器句柄
     */
	private BaseFileBrowser browser = null;
	private SeekDispatcher seeker; 
	
	/**
	 * Only the dispatcher is created here; its background thread does not start until the first
	 * schedule call.
	 */
	public MediaFileSeeker(BaseFileBrowser browser, SearchController searchController) {
		this.browser = browser;
		seeker = new SeekDispatcher(createSeekCallback());
	}


    /**
     * 在媒体库中查找定制的媒体文件
     * 
     * @param title 文件名称
     * @param dir 文件所在目录
     * @param suffixes 文件类型
     * @return 结果列表
     */
    private ArrayList<FileItem> queryMediaFiles(String title, String dir, HashSet<String> suffixes) {
        // Applies the same dir, case-insensitive name and suffix filters as FileSearcher to each
        // MediaStore row; column 0 is the DATA path requested in queryMediaCursor, and rows whose
        // file is missing are skipped.
        Cursor cursor = null;
        LogUtil.logWarn("Media", "beginQueryMediaDB");
        if(null != title)
            title = title.toLowerCase();
        ArrayList<FileItem> result = new ArrayList<FileItem>();
        try {
            cursor = queryMediaCursor(OfficeApplication.getInstanceFromBase());
            // A null cursor or one with no rows leaves the result empty; an exception ends the
            // scan and returns the matches gathered so far, and the cursor is closed in every
            // case.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(0);
                    File file = new File(path);
                    if (file.exists()) {
                        String name = file.getName().toLowerCase();
                        boolean searched = true;
                        if (dir != null) {
                            searched = path.indexOf(dir) >= 0;
                        }else {
                            searched = true;
                        }
                        if(searched && title != null) {
                            searched = name.indexOf(title) >= 0;
                        }
                        if(searched && suffixes != null) {
                            searched = suffixes.contains(StringUtils.getSuffix(name));
                        }
                        if(searched)
                            result.add(new LocalFileNode(null, LocalFileLoader.createPathAttribute(path)));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        LogUtil.logWarn("Media", "endQueryMediaDB");
        return result;
    }
    

	/**
	 * 接收SeekDispatcher回调的同时为了数据库和文件系统的搜索
	 *
	 */
	private class TheSeekCallback implements SeekDispatcher.SeekCallback {

		@Override
		public void onSeek(IFinder.SeekType seekType, int processFlags, boolean delay) {
			try {
				// This check runs on the dispatcher thread; showSeekResults repeats it on the UI
				// thread.
				final int cmd = browser.getPathController().getCurrentFragment().getType();
				if(cmd != 6 &&
						cmd != 8 )
					return ;
				// Collecting and sorting happen on the dispatcher thread, and only the display
				// step is posted to the view.
				final List<FileItem> searchlist = collectSeekResults( seekType, delay );
				final KCustomFileListView customFileListView = browser.getFileListViews().get(0);
				final List<FileItem> list= customFileListView.sortItems(searchlist);
				customFileListView.post(new Runnable() {
					public void run() {
						showSeekResults( customFileListView, list, seekType, delay );
					}
				});
					
			} catch (Exception e) {
	
			}
	
		}
	}

	/**
	 *
	 * 查找收集
	 *
	 * @param seekType
	 * @param delay
	 * @return
	 */
	private List<FileItem> collectSeekResults( SeekType seekType, boolean delay ) {
		List<FileItem> searchlist = null;
		String title = null;
		// The suffix filter applies only on page types 12, 15 and 13 with at least one sort key,
		// and the set used is getSelectedItems, not the keys; page 15 with zero keys searches
		// every type.
		int selectedCount = browser.getSortKeys().length;
		boolean selectionMode = 12 == browser.getPageType()
				|| 15 == browser.getPageType()
				|| 13 == browser.getPageType();
		boolean optionsSelected = selectionMode && (selectedCount > 0);
		// At the root dir is null, so the search spans every path.
		String dir = !browser.getPathController().fileOperator.isRoot() ? browser.getPathController().getCurrentPath() : null;
		HashSet<String> suffixes = optionsSelected ? browser.getSelectedItems() : null;
		title = browser.getSearchText();
		// An empty search text is treated as no name filter.
		if(null == title || title.length() == 0)
			title = null;
		if(browser.getPageType() == 12 ) {
			// Only the media query waits: when delay is true, as it is for finish events, the
			// dispatcher thread sleeps 500 ms first.
			if(delay)
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			searchlist = queryMediaFiles(title, dir, suffixes);
		}else {
			searchlist = new ArrayList<FileItem>();
			// The scan path works on a copy of the cache's category sets and appends each
			// category's matches in turn.
			SparseArray<HashSet<String>> scanResults = ScanCache.getInstance().copyCategorySets();
			for(int i = 0; i < scanResults.size(); ++ i) {
				searchlist.addAll(FileSearcher.searchFilesFiltered(scanResults.valueAt(i),
										title, 
										dir,
										suffixes));
			}
		}
		return searchlist;
	}

	/**
	 *
	 * 显示搜索结果
	 *
	 * @param customFileListView
	 * @param searchlist
	 * @param seekType
	 * @param delay
	 */
	private void showSeekResults( KCustomFileListView customFileListView, List<FileItem> searchlist, SeekType seekType, boolean delay ) {
		try {
			int cmd = browser.getPathController().getCurrentFragment().getType();
			if(cmd != 6 &&
					cmd != 8 )
				return ;
			// The name filter runs again with the search text current at display time. The loop
			// walks backward so each removal leaves the unvisited lower indices in place.
			String title= browser.getSearchText();
			if(title != null) {
				title = title.toLowerCase();
				int size = searchlist.size();
				for(int i = size - 1; i >= 0; i--) {
					if(!searchlist.get(i).getName().toLowerCase().contains(title))
						searchlist.remove(i);
				}
			}

			customFileListView.setFileItems(searchlist, title, false);
			
			// Off the root the search-all button is hidden when there are results and shown when
			// there are none; at the root it is removed.
			if(!  browser.getPathController().fileOperator.isRoot()) {
				if( customFileListView.getAdapterSize() != 0 ) {
					browser.getFileListView().hideSearchAllButton();
				}
				else {
					browser.getFileListView().showSearchAllButton();
					browser.getFileListView().setSearchAllBtnVisibile(View.VISIBLE);
				}
			}
			else {
				browser.getFileListView().removeSearchAllButton();
			}
			customFileListView.notifyAdapterChanged();
			// With no results, delay true (a finished search) shows the not-found text, otherwise
			// the still-searching tip.
			if( customFileListView.getAdapterSize() == 0 )        {
				customFileListView.setNoFilesTextVisibility( View.VISIBLE );
				if(delay)
					customFileListView.setTextResId( R.string.documentmanager_searchnotfound);
				else
					customFileListView.setTextResId( R.string.documentmanager_searching_tips);
			}
			customFileListView.updateSearchAllButtons(seekType);
		}catch (Exception e) {
			 
		}
	}

	private SeekDispatcher.SeekCallback createSeekCallback() {
		return new TheSeekCallback();
		
	}
	

	@Override
	public void onStop() {
		// Stopping drops any queued dispatch and ends the dispatcher thread.
		seeker.cancel();
	}
	@Override
	public void onSeekStart(SeekType seekType) {
		// A start event requests every flag and keeps the dispatcher's last exclusive value, so
		// delay stays whatever the previous schedule set.
		seeker.schedule(seekType, Integer.MAX_VALUE, seeker.isExclusive());					
		
	}

	@Override
	public void onSeekProgress(SeekType seekType, int processFlags) {
		// Progress events pass delay false: no wait and the searching tip when empty.
		seeker.schedule(seekType, processFlags, false);		
	}

	@Override
	public void onSeekFinish(SeekType seekType, int processFlags) {
		// Finish events pass delay true, which selects the 500 ms media wait and the not-found
		// text.
		seeker.schedule(seekType, processFlags, true);				
	}


    /**
     * 查询一个媒体文件的Cursor
     * 
     * @param context Cursor的上下文
     * @return {@link Cursor}
     */
    private Cursor queryMediaCursor(Context context) {
        // Asks only the external images table for the DATA column, with no selection and no sort
        // order; the resolver may return null.
        final Uri baseUri = Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[] {
            Media.DATA };
        return context.getContentResolver().query(baseUri, columns, null, null, null);
    }
}
