/*
 * Handles the recent-folders selection page and keeps its own editing flag. Outside editing, the
 * selection layout shows thumbtacks and the bottom bar, and clicks open existing folders.
 * onStartEdit switches to the checkbox layout with a delete count of zero. Checking an item pins
 * its path and unchecking records it as a recent folder. onItemsChecked removes each checked path
 * from the recent list, then goes back to root or refreshes.
 */
package cn.norvavio.moffice.main.local.filebrowser.mode;

import android.app.Activity;

import cn.norvavio.moffice.main.local.filebrowser.listener.BaseFileListener;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.recent.RecentFolderManager;
import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.resource.R;

import java.util.Map;

public class SelectMode extends BaseFileListener {

	/**
	 * Taken once from the RecentFolderManager singleton at construction.
	 */
	private RecentFolderManager recordCache;
	
	private FileBrowserView host;
	
	/**
	 * True from onStartEdit until onEditCancel or the next onRefresh. It decides which layout
	 * onResume applies.
	 */
	private boolean editing = false;
	
	private Activity activity;

	public SelectMode(FileBrowserView host) {
		this.host = host;
		activity = host.getActivity();
		recordCache = RecentFolderManager.getInstance();
	}

	private void removeRecord(final String path) {
		recordCache.addPinned(path);
	}

	private void addRecord(final String path) {
		recordCache.addRecentFolder(path);
	}

	private void deleteFile(final String path) {
		recordCache.removeRecent(path);
	}
	
	@Override
	public int getType() {
		return 4;
	}

	@Override
	public void onRefresh() {
		// A refresh during editing ends it by restoring the selection layout and clearing the
		// flag. Otherwise the search view goes back to the root node.
		if (editing) {
			applySelectionLayout();
			editing = false;
		} else {
			host.getSearchHelper().updateViewMode();
			host.getSearchHelper().resetToRoot();
		}
	}
	
	@Override
	public void onItemClick(FileItem item, int position) {
		// While editing, a click acts as a long click. Outside editing, only items that
		// exist and are folders open, and other clicks are ignored.
		if (editing) {
			host.onItemLongClick(item);
		} else if (item.exists() && item.isFolder()) {
			host.getSearchHelper().updateViewMode();
			// The cast assumes that every existing folder item here is a LocalFileNode. Any other
			// FileItem type would throw ClassCastException.
			host.getSearchHelper().showNode((LocalFileNode) item);
		}
	}
	
	@Override
	public void onItemCheck(FileItem item, boolean checked) {
		if (checked) {
			removeRecord(item.getPath());
		} else {
			addRecord(item.getPath());
		}
		// Only LocalFileNode items mirror the thumbtack state on their data. Other items change
		// the recent-folder records alone.
		if (item instanceof LocalFileNode) {
			LocalFileNode localFileNode = (LocalFileNode) item;
			localFileNode.data.setThumbtack(checked);
		}
	}

	@Override
	public void showDeleteMessage(String deleteCount) {
        // The count string is appended directly to the localized text, for example the text
        // followed by "( 0 )" from onStartEdit.
        String showText = activity.getString(R.string.documentmanager_deleteRecord);
        host.setKeyword(showText + deleteCount);
	}
	
	@Override
	public void onItemsChecked(Map<FileItem, Boolean> items) {
		int count = 0;
		for (Map.Entry<FileItem, Boolean> e : items.entrySet()) {
			if (e.getValue()) {
				deleteFile(e.getKey().getPath());
				count++;
			}
		}
		host.getFileListView().clearItemHighlight();
		// The list goes back to root when every entry was checked. With 3 of 3 checked it resets,
		// while 2 of 3 only refreshes. An empty map gives 0 == 0 and also resets.
		if (count == items.size()) {
			host.getSearchHelper().updateViewMode();
			host.getSearchHelper().resetToRoot();
		} else {
			host.getSearchHelper().refreshList();
		}
	}
	
	@Override
	public void onClose() {
		host.getSearchHelper().setRefreshing(false);
	}
	
	@Override
	public void onStartEdit() {
		editing = true;
		applyNormalLayout();
		String findHint = "( 0 )";
		showDeleteMessage(findHint);
		// Delete starts disabled, which matches the count of zero shown above.
		host.getDeleteButton().setEnabled(false);
	}

	@Override
	public void onEditCancel() {
		editing = false;
	}

	@Override
	public void onResume() {
		if (editing) {
			applyNormalLayout();
		} else {
			applySelectionLayout();
		}
		host.setPageType(getType());
	}

	void applySelectionLayout() {
		final int sortName = -1;
		host.setSortFlag(sortName);
		host.setBottomBarShown(true)
			.setSortEnabled(false)
			.setCheckBoxVisible(false)
			.setFileDateEnabled(false)
			.setFileSizeEnabled(false)
			.setThumbtackVisible(true)
			.setPropertyShown(false)
			.setFileItemShown(true)
			.setDateVisible(true)
			.setCheckEnabled(false)
			.setSearchVisible(false)
			.setSearchShown(true)
			.onRefresh();
		// Hides the date column again when the application reports being in the foreground. This
		// overrides setDateVisible(true) in the chain above.
		if (OfficeApplication.getInstanceFromBase().isForeground()) {
			host.setDateVisible(false);
		}
		host.setTitleVisible(true);
		host.setFilterEnabled(false);
	}

	void applyNormalLayout() {
		final int sortName = -1;
		host.setSortFlag(sortName);
		host.setBottomBarShown(false)
			.setSortEnabled(true)
			.setCheckBoxVisible(true)
			.setFileDateEnabled(false)
			.setFileSizeEnabled(false)
			.setThumbtackVisible(false)
			.setPropertyShown(false)
			.setFileItemShown(true)
			.setCheckEnabled(true)
			.setSearchVisible(true)
			.setSearchShown(false)
			.onRefresh();
		host.setTitleVisible(false);
		host.setFilterEnabled(false);
	}
}
