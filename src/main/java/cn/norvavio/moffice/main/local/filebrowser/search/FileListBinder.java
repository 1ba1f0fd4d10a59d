/*
 * Connects a KCustomFileListView to the browser and decides what the list shows after a selection.
 * bindFileListView installs four inner listeners that route seek (back) events, item long presses,
 * clicks, check changes, search notifications and current-item queries to the browser's path
 * controller. applyFileSelection picks a branch by delete mode first, then by page type, and
 * always ends by calling onDestroyView and clearing the highlight. All parts share only the
 * browser handle given to the constructor; page type numbers 11 and 12 select branches and are
 * compared as raw values.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.norvavio.moffice.main.common.RequestThrottle;
import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.operator.LocalFileLoader;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.other.EmptyFileListListener;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.docsinfo.DocsInfoActions;
import cn.norvavio.moffice.other.docsinfo.DocsInfoUtil;
import cn.norvavio.moffice.other.docsinfo.DocsItem;
import cn.norvavio.moffice.other.docsinfo.Operation;
import cn.norvavio.moffice.res.R;

import java.io.File;

/**
 * KCustomFileListView的容器Helper
 *
 */
public class FileListBinder {
    /**
     * 文件浏览器句柄
     */
	private BaseFileBrowser browser = null;
	
	public FileListBinder(BaseFileBrowser browser) {
		this.browser = browser;
	}
		
	/**
	 * Throws before any setter runs if the view is null. Each call creates new listener instances
	 * and returns the same view for chaining.
	 */
	public KCustomFileListView bindFileListView( KCustomFileListView fileListView ) {
		if(fileListView == null)
			throw new IllegalArgumentException("customFileListView can't be null");
		fileListView.setFileBrowserTypeID(browser.getPageType());
		fileListView.setBackgroundColor(
				browser.getActivity().getResources().getColor(R.color.fb_color_white));
		fileListView.setCustomFileListViewListener(new FileListListener());
		fileListView.setSeekListener(new BackPressListener());
		fileListView.setRefreshDataCallback(new RefreshDataProvider());
		fileListView.setNotifySearchListener(new SearchNotifyListener());
		return fileListView;
	}

    /**
     * 设置文件选择
     * 
     * @param item 被选择的文件
     */
	public void applyFileSelection(FileItem item) {
        // Delete mode is checked before the page type, so in delete mode the list is only reset
        // and sorted whatever the page type is.
        if (browser.isDeleteMode()) {
			browser.getFileListView().resetAndSort();
        } else if (browser.getPageType() == 11) {
			// For type 11, the current keyword names a path that is added to the search list if the file
			// exists.
			String path = browser.getCurrentKeyword();
            if (path != null) {
                // An existing path becomes a one-node entry in the search list, pull-to-refresh is
                // turned off and the search results are reloaded; a missing file, or a null
                // keyword, just resets and sorts the list.
                if (new File(path).exists()) {
                    LocalFileNode node = new LocalFileNode(new FileAttribute[] {}, 
                            LocalFileLoader.createPathAttribute(path)); 
					browser.getFileListView().getSearchList()
							.add(node);
					browser.getFileListView().setPullToRefreshEnabled(false);
					browser.getFileListView().reloadSearch(true);

                } else {
					browser.getFileListView().resetAndSort();
                }
				// The current keyword is used once and cleared whether or not the file existed.
				browser.setCurrentKeyword(null);

            } else {
				browser.getFileListView().resetAndSort();
            }
        } else {
            // With no item the current listing is refreshed; otherwise the path gallery is moved
            // to the item before that item's row is refreshed.
            if (item == null) {
				browser.getFileListView().refreshCurrent();
            } else {
				browser.updatePathGallery(item);
				browser.getFileListView().refreshItem(item);
            }
		}
		// Every branch above reaches these two calls, which run after the list update and reset
		// the highlight index to -1.
		browser.onDestroyView();
		browser.setFileItemHighlight(-1);
    }
    
	/**
	 * The list view's seek callback, wired in bindFileListView, that only calls refreshFileList.
	 */
	class BackPressListener implements KCustomFileListView.SeekListener {

		@Override
		public void onSeek() {
			refreshFileList();
		}
		
	}
	
	/**
	 * Marks the controller as refreshing before acting; page type 12 reruns the search with a null
	 * keyword and true, any other page leaves the current mode.
	 */
	private void refreshFileList() {
		browser.getPathController().setRefreshing(true);
		if(12 == browser.getPageType()) {
			browser.getPathController().search((String) null, true);
		}
		else {
			browser.getPathController().leaveMode();
		}
	}	
	
	/**
	 * 文件列表的事件回调
	 * Listener of the FileListView(KCustomFileListView)
	 *
	 */
	class FileListListener extends EmptyFileListListener {
		/**
		 * One throttle per listener instance, so each bound view throttles its own long presses.
		 */
		private final RequestThrottle throttle = new RequestThrottle();
		
		@Override
		public void onItemLongPress(boolean byClickCheckBox, View noteView,
				FileItem item) {
			// Long presses with no item, or while the throttle asks to hold back, are dropped
			// before any dialog opens.
			if(item == null || throttle.shouldThrottle())
				return ;
			
			// Rows here are plain files on this device, so the sheet offers delete (not clear record).
			int docsType = DocsInfoUtil.FROM_SCFOLDER;
			// The document sheet (open, share, rename, delete); a change it reports reloads the list.
			DocsInfoActions.showOperationDialog(browser.getActivity(),
					DocsInfoActions.createDocsItem(docsType, item.getPath()),
					new Operation.OperationListener() {
						@Override
						public void onOperation(Operation.Type type, Bundle result, DocsItem docsItem) {
							// Integer.MAX_VALUE sets all 31 low flag bits, so the refresh covers
							// every process flag; pages other than 11 return the controller to its
							// root.
							if (browser.getPageType() == 11) {
								// The all-documents lists are filtered from the scan cache again,
								// which keeps only files that still exist.
								browser.getPathController().getFinder()
										.onSeekProgress(IFinder.SeekType.OnFresh, Integer.MAX_VALUE);
							} else {
								browser.getPathController().resetToRoot();
							}
						}
					});
		}		

		@Override
		public void onItemAction(FileItem item, int pos) {
			if (item != null) {
				browser.getPathController().onItemClicked(item, pos);
			}
		}
		
		@Override
		public void onItemCheckChanged(boolean actionPerformed, CompoundButton cbox, FileItem item, 
				boolean isChecked) {
			// Only check changes reported with actionPerformed true and a non-null item reach the
			// controller.
			if (item == null || !actionPerformed) {
				return;
			}
			
			browser.getPathController().setItemChecked(item, isChecked);
		}

    }
	
	class SearchNotifyListener implements KCustomFileListView.SearchNotifyListener {
        @Override
		public void onNotifySearch() {
			// Search notifications are acted on only for page type 11; other pages ignore them.
			if( 11 == browser.getPageType() ) {
				browser.getPathController().leaveMode();
			}				
        }		
	}
	
	class RefreshDataProvider implements KCustomFileListView.RefreshDataProvider {

        @Override
        public FileItem getCurrentItem() {
			// The list view asks this provider for its current item, which is whatever the path
			// controller reports as selected.
			return browser.getPathController().getSelectedItem();
        }
	}
    
	
}
