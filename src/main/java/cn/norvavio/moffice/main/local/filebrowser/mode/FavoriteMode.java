/*
 * Reuses FolderMode navigation and layouts for the favorites page, but reports page type 5 and, on
 * close, only stops the refresh indicator.
 */
package cn.norvavio.moffice.main.local.filebrowser.mode;

import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;

public class FavoriteMode extends FolderMode {

	public FavoriteMode(FileBrowserView browser) {
		super(browser);
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	@Override
	public void onClose() {
		browser.getSearchHelper().setRefreshing(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		browser.setPageType(getType());
	}

}
