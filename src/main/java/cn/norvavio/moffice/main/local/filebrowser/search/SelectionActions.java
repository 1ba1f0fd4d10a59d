/*
 * Holds the listeners behind the browser's selection and more-menu controls, each an inner class
 * acting on the browser given to the constructor. CheckedItemsListener recounts the checked items
 * and updates the select-all label, the enabled state of the delete and select-all buttons, and a
 * count shown as the keyword. The click listeners hand the checked items to the path controller,
 * return to the root, start editing, or act on the select-all and exit-delete buttons.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import android.app.Activity;
import android.view.View;

import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.StorageAccessUtil;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 文件选择操作及相关的动作
 *
 */
public class SelectionActions {
    /**
     * 文件浏览器句柄
     */
	private BaseFileBrowser browser = null;
	
	public SelectionActions(BaseFileBrowser browser) {
		this.browser = browser;
	}
	/**
	 * 文件列表项目被选中时发出的动作
	 *
	 */
	public class CheckedItemsListener implements KCustomFileListView.SelectStateListener {
		
		@Override
		public void onSelectStateChanged(final HashMap<FileItem, Boolean> selected) {
			// The view updates are posted with runOnUiThread, which runs them on the UI thread
			// whichever thread reports the change.
			browser.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int count = 0;
					Iterator<Map.Entry<FileItem, Boolean>> it = selected
							.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<FileItem, Boolean> entry = it
								.next();
						if (entry.getValue()) {
							count++;
						}
					}
					// Example: three entries with two true gives count 2, the select-all label,
					// delete enabled and the keyword "( 2 )"; all three true switches the label to
					// not-select-all.
					if (count == 0) {
						browser.getSelectAllButton().setText(R.string.public_selectAll);
					} else {
						browser.getSelectAllButton().setText(count == selected.size() ?
								R.string.public_not_selectAll : R.string.public_selectAll);
					}
					browser.getDeleteButton().setEnabled(count == 0 ? false
							: true);
					// Select-all is disabled only when the map has no entries at all.
					browser.getSelectAllButton().setEnabled(selected.size() == 0 ? false
							: true);
					browser.getPathController().setKeyword("( " + count + " )");
				}

			});
		}
	}
	
	/**
	 * 处理已选中项目的点击事件监听器
	 *
	 */
	public class CheckedItemsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Map<FileItem, Boolean> maps = browser.getFileListView().getCheckedItems();
			browser.getPathController().setCheckedItems(maps);
        }
	}
	
	/**
	 * 进入当前路径的事件监听器
	 *
	 */
	public class PathActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
			browser.dismissMoreMenu();
			Activity activity = browser.getActivity();
			String path = browser.getPathController().getCurrentPath();
			// A writable directory that is not a writable document path leaves everything
			// unchanged; otherwise delete mode is exited with 1, search mode is turned off, the
			// controller resets to root, and the list refresh runs 100 ms later.
			if (StorageAccessUtil.isWritableDir(activity, path)
					&& !StorageAccessUtil
					.isWritableDocumentPath(activity, path)) {
				// 此情况下不进入目录
			} else {
				browser.exitDeleteMode(1);
    			browser.setSearchMode(false);
				browser.getContentView().postDelayed(new Runnable() {

                    @Override
                    public void run() {
						browser.refreshCurrentList();
                    }
				}, 100);
				browser.getPathController().resetToRoot();
			}
        }
    }
    
	/**
	 * The more menu's delete-record entry: closes the menu and starts selecting records to delete.
	 */
	public class DeleteRecordClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			browser.dismissMoreMenu();
			browser.getPathController().startEdit();
		}
	}

	/**
	 * 全选和退出删除的点击事件监听器
	 *
	 */
    public class SelectAllOrDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.phone_filebrowser_select_all) {
				// The branch follows the label CheckedItemsListener last set: the select-all text
				// refreshes the adapter, any other text clears the item highlight.
				if (browser.getSelectAllButton().getText()
						.equals(browser.getActivity().getString(R.string.public_selectAll))) {
					browser.getFileListView().refreshAdapter();
                } else {
					browser.getFileListView().clearItemHighlight();
                }
			} else if (id == R.id.phone_filebrowser_exit_delete) {
				browser.getPathController().leaveMode();
            }
        }
    }
}
