/*
 * Runs the home page. onResume shows checkboxes, sorting and the search box, hides the bottom bar,
 * title, filter and navigation, and stores its page type. onRefresh either resets the editing
 * layout and switches to tab 6 or updates the search view mode, then stops the browser.
 */
package cn.norvavio.moffice.main.local.filebrowser.mode;

import cn.norvavio.moffice.main.local.filebrowser.listener.handler.DocumentDeleteHandler;
import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;

public class HomeMode extends DocumentDeleteHandler {
	public HomeMode(FileBrowserView browser) {
		super(browser);
	}

	@Override
	public void onRefresh() {
		if (browser.isEditing()) {
			browser.isLoading();
			browser.setSortEnabled(false).setCheckBoxVisible(false)
					.setPropertyShown(true).setFileItemShown(true)
					.onItemClick(null);
			browser.getSearchHelper().switchTab(6);
		} else {
			browser.getSearchHelper().updateViewMode();
		}
		// onStop runs in both branches.
		browser.onStop();
	}

	@Override
	public void onResume() {
		browser.onResume();
		browser.setBottomBarShown(false).setSortEnabled(true)
				.setCheckBoxVisible(true).setFileDateEnabled(true)
				.setFileSizeEnabled(true).setThumbtackVisible(false)
				.setPropertyShown(false).setFileItemShown(true)
				.setCheckEnabled(true).setSearchVisible(true)
				.setSearchShown(false).onRefresh();
		browser.setPageType(getType());
		browser.setTitleVisible(false);
		browser.setFilterEnabled(false);
		browser.setNavigationEnabled(false);
		browser.onDestroyView();
	}
}
