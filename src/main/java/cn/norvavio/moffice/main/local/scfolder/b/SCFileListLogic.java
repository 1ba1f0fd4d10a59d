/*
 * Turns file-list events into actions on an SCFileListMgr. Taps open folders or files in normal
 * mode and toggle checks in select mode. Long presses open an operation dialog, and selection
 * changes update the select-all, delete and counter controls. The listeners made by the factory
 * methods share the manager and the single actionDialog field, which dismissDialog closes.
 */
package cn.norvavio.moffice.main.local.scfolder.b;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.norvavio.moffice.main.common.RequestThrottle;
import cn.norvavio.moffice.main.local.home.newui.docinfo.DocsInfoDialog;
import cn.norvavio.moffice.main.local.scfolder.ctr.AbsSCFolderController;
import cn.norvavio.moffice.main.local.scfolder.ctr.SCFileListMgr;
import cn.norvavio.moffice.other.ActivityHolder;
import cn.norvavio.moffice.other.EmptyFileListListener;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.docsinfo.DocsInfoActions;
import cn.norvavio.moffice.other.docsinfo.DocsInfoUtil;
import cn.norvavio.moffice.other.docsinfo.DocsItem;
import cn.norvavio.moffice.other.docsinfo.Operation;
import cn.norvavio.moffice.other.open.DocumentOpener;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SCFileListLogic {
	private static final String TAG = null;
	private final SCFileListMgr fileListMgr;
	// 操作对话框
	private DocsInfoDialog actionDialog;

	public SCFileListLogic(SCFileListMgr fileListMgr) {
		this.fileListMgr = fileListMgr;
	}

	public EmptyFileListListener createItemListener() {
		return new ItemOperationListener();
	}

	public KCustomFileListView.SelectStateListener createCheckListener() {
		return new CheckedChangeListener();
	}

	public EmptyItemListener createEmptyListener() {
		return new EmptyItemListener();
	}

	/**
	 * A null item stands for the download entry and enters the directory keyed "KEY_DOWNLOAD".
	 * Folders are entered by path. Files go to ActivityHolder when the application reports
	 * foreground, and to openFile otherwise.
	 */
	private void onItemClicked(FileItem item) {
		if (null != item) {
			if (item.isFolder()) {
				String dir = item.getPath();
				fileListMgr.enterDirectory(dir);
			} else {
				if (OfficeApplication.getInstanceFromBase().isForeground()) {
					ActivityHolder.onActivityEvent(fileListMgr.getActivity(),
							item.getPath());
				} else {
					openFile(item);
				}
			}
		} else { // 点击“下载”文件夹
			LogUtil.logWarn(TAG, "clicked download folder");
			fileListMgr.enterDirectory("KEY_DOWNLOAD");
		}
	}

	private void openFile(FileItem item) {
		Activity activity = fileListMgr.getActivity();
		// A missing file shows a short not-exist toast.
		if (!item.exists()) {
			ToastUtil.showToastText(activity,
					activity.getText(R.string.public_fileNotExist),
					Toast.LENGTH_SHORT);
		}

		boolean openSuccess = DocumentOpener.openDocument(activity,
				item.getPath(), true, null, false);
		if (openSuccess) {
		}
	}
	
	private class ItemOperationListener extends EmptyFileListListener {
		/**
		 * Held per listener instance; the long-press dialog is built only when shouldThrottle
		 * returns false.
		 */
		private final RequestThrottle operationState = new RequestThrottle();
		
		@Override
		public void onItemAction(FileItem item, int pos) {
			// The mode is read from the manager on every tap, so the same tap either opens the
			// item or toggles its check state; any other mode only logs a warning.
			if (AbsSCFolderController.MODE_NORMAL == fileListMgr.getMode()) {
				onItemClicked(item);
			} else if(AbsSCFolderController.MODE_SELECT == fileListMgr.getMode()) {
				fileListMgr.getFileListView().setCheckChangeItem(item);
			} else {
				LogUtil.logWarnWithThrowable("SCFileListLogic", "#apple#", new IllegalArgumentException("apple"));
			}
		}
		
		@Override
		public void onItemLongPress(boolean group, View view, final FileItem item) {
			if (!operationState.shouldThrottle()) {
				// A dialog still showing is dismissed first, so actionDialog tracks only the
				// newest one.
				dismissDialog();
				
				DocsItem docsItem = DocsInfoActions.createDocsItem(DocsInfoUtil.FROM_SCFOLDER, item.getPath());
				
				Operation.OperationListener mListener = new Operation.OperationListener() {

					@Override
					public void onOperation(Operation.Type type, Bundle result,
							DocsItem correctDocsItem) {
						// Delete, star, rename and quit-for-missing-file results all reload the
						// list; other operation types leave it as is.
						switch (type) {
						case DELETE:
						case SET_STAR:
						case QUIT_FOR_FILE_NOT_EXIST:
							fileListMgr.refresh();
							break;
						case RENAME_FILE:
							fileListMgr.refresh();
							break;
						default:
							break;
						}
					}
				};
				
				// Keeping the dialog in the field lets dismissDialog close it later.
				actionDialog = DocsInfoActions.showOperationDialog(fileListMgr.getActivity(), docsItem, mListener);
			}
		}
		
		@Override
		public void onItemCheckChanged(boolean group, CompoundButton buttonView,
				FileItem item, boolean isChecked) {
		}
		
	}

	public class EmptyItemListener implements KCustomFileListView.RefreshDataProvider {

		private EmptyItemListener() {
		}

		@Override
		public FileItem getCurrentItem() {
			// Each call triggers a manager refresh, and the current item returned is null.
			fileListMgr.refresh();
			return null;
		}
	}
	
	private class CheckedChangeListener implements KCustomFileListView.SelectStateListener {

		@Override
		public void onSelectStateChanged(final HashMap<FileItem, Boolean> states) {
			// The counting runs in a runnable posted to the list view with a 7 ms delay, so it
			// executes on the UI thread after this call returns.
			fileListMgr.getFileListView().postDelayed(new Runnable() {

				@Override
				public void run() {
					int selected = 0;
					// Counts the true entries. For example, states {a:true, b:false, c:true} give
					// 2 of 3: select-all and delete are enabled, select-all stays shown because
					// not all are checked, and the delete count becomes 2.
					for (Map.Entry<FileItem, Boolean> item : states.entrySet()) {
						selected += item.getValue() ? 1 : 0;
					}

					// 检查总数
					fileListMgr.setSelectAllEnabled(states.size() != 0);
					
					// 检查选中数
					fileListMgr.setDeleteEnabled(selected != 0);

					// 刷新全选和全不选按钮状态
					if (selected == 0) {
						// An empty map also lands here (0 selected), with select-all and delete
						// both disabled.
						fileListMgr.showSelectAll();
					} else if (selected == states.size()) {
						fileListMgr.showDeselectAll();
					} else {
						fileListMgr.showSelectAll();
					}
					
					fileListMgr.setDeleteCount(selected);
				}
			}, 7);
		}

	}
	
	public void dismissDialog() {
		// Locks on this instance while it checks and dismisses the stored dialog; a null or hidden
		// dialog is left alone.
		synchronized (this) {
			if (null != actionDialog && actionDialog.isShowing()) {
				actionDialog.dismiss();
			}
		}
	}
}
