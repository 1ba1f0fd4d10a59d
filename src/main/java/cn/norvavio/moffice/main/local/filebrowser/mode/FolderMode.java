/*
 * Drives folder navigation. onNavigate records the mode and the current path, then applies the
 * root or normal layout, or switches to search tab 4 for recent mode. onResume reapplies the
 * layout that fits currentPath, calls onCreate or onStart depending on the previous page type, and
 * then stores its own type. Page type 11 acts as a guard that keeps the path, the loading state
 * and the sort flag untouched.
 */
package cn.norvavio.moffice.main.local.filebrowser.mode;

import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.listener.handler.FileListHandler;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;

public class FolderMode extends FileListHandler {

	public FolderMode(FileBrowserView browser) {
		super(browser);
	}

	@Override
	public void onNavigate(String path, int goTo, FileAttribute fa, String mode) {
		// The mode is recorded even when page type 11 blocks the path and layout change below.
		this.mode = goTo;
		if (browser.getPageType() != 11) {
			// fa must not be null here. The stored path comes from the attribute, not from the
			// path argument.
			currentPath = fa.getPath();
			if ("root".equals(mode)) {
				applyRootLayout();
			} else if ("normal".equals(mode)) {
				applyNormalLayout();
			} else if ("recent_mode".equals(mode)) {
				browser.getSearchHelper().switchTab(4);
			}
		}
	}

	@Override
	public void onResume() {
		int pageType = browser.getPageType();

		// Exactly one layout is applied. It is root when the path equals "root" in any case and
		// the page type is not 11, and normal otherwise. For example, "root" under type 11 gets
		// the normal layout.
		if ("ROOT".equalsIgnoreCase(currentPath) && pageType != 11) {
			applyRootLayout();
		} else if (!"root".equals(currentPath) || pageType == 11) {
			applyNormalLayout();
		}
		// This is checked before setPageType below, so it tests the type left by the previous
		// page.
		if (pageType == 11 || pageType == 10) {
			browser.onCreate();
		} else {
			browser.onStart();
		}
		
		browser.setPageType(getType());
	}

	@Override
	protected void applyNormalLayout() {
		// The normal layout restores the stored sort name, while the root layout sets the flag to
		// -1.
		browser.setSortFlag(FileBrowserStore.getSortName());
		if (browser.getPageType() != 11) {
			browser.hideLoading();
			browser.setSizeVisible(true);
		}
		browser.setFilterEnabled(false);
		browser.setTitleVisible(true);
		browser.setBottomBarShown(true)
			   .setSortEnabled(false)
			   .setCheckBoxVisible(false)
			   .setFileDateEnabled(true)
			   .setFileSizeEnabled(true)
			   .setThumbtackVisible(false)
			   .setPropertyShown(true)
			   .setFileItemShown(true)
			   .setDateVisible(true)
			   .setSearchEnabled(false)
			   .setCheckEnabled(false)
			   .setSearchVisible(false)
			   .setSearchShown(true)
			   .onRefresh();
	}

	@Override
	protected void applyRootLayout() {
		browser.setTitleVisible(false);
		browser.setFilterEnabled(true);
		if (browser.getPageType() != 11) {
			browser.setSortFlag(-1);
		}
		browser.setBottomBarShown(true)
		.setSortEnabled(false)
		.setCheckBoxVisible(false)
		.setFileDateEnabled(false)
		.setFileSizeEnabled(false)
		.setThumbtackVisible(false)
		.setPropertyShown(false)
		.setFileItemShown(true)
		.setDateVisible(false)
		.setCheckEnabled(false)
		.setSizeVisible(true)
		.setSearchVisible(false)
		.setSearchShown(true)
		.onRefresh();
	}
	
	

}
