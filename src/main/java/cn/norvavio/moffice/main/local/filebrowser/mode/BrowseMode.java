/*
 * Handles events on a plain browse page. Refresh and close show the loading state, and close also
 * stops the search refresh. Starting an edit switches the search helper to tab 2, and resuming
 * stores this page type and shows the search area with its search control hidden.
 */
package cn.norvavio.moffice.main.local.filebrowser.mode;

import cn.norvavio.moffice.main.local.filebrowser.listener.handler.SelectionHandler;
import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

public class BrowseMode extends SelectionHandler {

	public BrowseMode(FileBrowserView browser) {
		super(browser);
	}

	@Override
	public void onRefresh() {
		browser.showLoading();
	}

	@Override
	public void onItemClick(FileItem item, int position) {
		// Clicking a folder does nothing in this mode. Only files reach onItemSelected.
		if (!item.isFolder()) {
			browser.onItemSelected(item);
		}
	}

	@Override
	public void onClose() {
		browser.showLoading();
		browser.getSearchHelper().setRefreshing(false);
	}

	@Override
	public void onStartEdit() {
		browser.showLoading();
		browser.getSearchHelper().switchTab(2);
	}

	@Override
	public void onResume() {
		browser.setPageType(getType());
		browser.setSearchVisible(false);
		browser.setSearchShown(true);
	}

}
