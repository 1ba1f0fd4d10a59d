/*
 * Sets up the trash page on resume. It marks loading when the previous page type was 11. Unless
 * the browser is editing, it hides size and date, shows the search box and stores page type 6.
 */
package cn.norvavio.moffice.main.local.filebrowser.mode;

import cn.norvavio.moffice.main.local.filebrowser.listener.handler.FileTreeHandler;
import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;

public class TrashMode extends FileTreeHandler {

	public TrashMode(FileBrowserView browser) {
		super(browser);
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public void onResume() {
		if (browser.getPageType() == 11) {
			browser.setLoadingState(true);
		}
		if (!browser.isEditing()) {
			browser.setSizeVisible(false)
					.setSearchEnabled(true)
					.setDateVisible(false)
					.setSearchVisible(true)
					.setSearchShown(false);
			browser.setPageType(getType());
			browser.setTitleVisible(false);
			browser.setFilterEnabled(false);
		}
	}
}
