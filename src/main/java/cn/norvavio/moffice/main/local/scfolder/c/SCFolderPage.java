/*
 * Drives the folder tab on top of AbsSCFolderController. bindViews wires the more button and the
 * path gallery, and onFolderChanged rebuilds the breadcrumb from getHistory, hiding the more
 * button on the SPECIAL_FILE_CATALOG root. The more button opens a lazily created popup whose
 * entries show a sort dialog or enter delete mode. The sort dialog stores the choice in sortType
 * and then calls sortBy. The popup and its view are cached once built, while the sort dialog is
 * dropped after each choice.
 */
package cn.norvavio.moffice.main.local.scfolder.c;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import cn.norvavio.moffice.main.local.scfolder.SCFolderManager;
import cn.norvavio.moffice.main.local.scfolder.ctr.AbsSCFolderController;
import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.PathGallery;
import cn.norvavio.moffice.other.PathItem2;
import cn.norvavio.moffice.other.contextmenu.TrackPopupMenu;
import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.List;

public class SCFolderPage extends AbsSCFolderController {
	private PathGallery pathGallery;
	private View moreMenuView;
	private TrackPopupMenu moreMenu;
	private View moreButton;

	/**
	 * 0 sorts by name and 1 by time; the default of 1 checks the time radio when the dialog is
	 * built.
	 */
	private int sortType = 1; // default sort date
	private CustomDialog2 sortDialog; // sort view
	
	public SCFolderPage(Activity activity) {
		super(activity);
	}
	
	/**
	 * 更新路径列表
	 */
	private void init() {
		// Each history entry becomes a gallery item labelled with the string resource
		// SCFolderManager.getTitleRes gives for that key, with the key itself as its path; a null
		// or empty history gives an empty gallery.
		List<PathItem2> items = new ArrayList<PathItem2>();
		
		String[] history = getHistory();
		if (null != history && history.length > 0) {
			for (int i = 0; i < history.length; i++) {
				final PathItem2 item = new PathItem2();
				int titleId = SCFolderManager.getTitleRes(history[i]);
				item.displayName = getActivity().getString(titleId);
				item.path =  history[i];
				items.add(item);
			}
		}
		
		pathGallery.setPath(items);
	}
	
	private View bindButtons() {
		// Built once: the menu layout is inflated into a wrap-content FrameLayout, and one
		// MoreMenuListener serves both the sort and delete entries; later calls return the cached
		// view.
		if (null == moreMenuView) {
			FrameLayout frameLayout = new FrameLayout(getActivity());
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LayoutInflater.from(getActivity()).inflate(R.layout.pad_home_filebrowser_more_dialog, frameLayout, true);
			moreMenuView = frameLayout;
			
			MoreMenuListener listener = new MoreMenuListener();
			moreMenuView.findViewById(R.id.pad_home_filebrowser_more_dialog_more_sort).setOnClickListener(listener);
			moreMenuView.findViewById(R.id.pad_home_filebrowser_more_dialog_more_delete).setOnClickListener(listener);
		}
		
		return moreMenuView;
	}

	/**
	 * 排序方式
	 */
	private CustomDialog2 showEmptyLayout() {
		// Builds and caches the sort-order dialog, checking its radios from the current sortType
		// at build time.
		if (null == sortDialog) {
			sortDialog = new CustomDialog2(getActivity());
			sortDialog.clearMessagePadding();
			sortDialog.setTitle(R.string.documentmanager_sort_type);
			
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the field makes the next request build a fresh dialog whose radios
					// show the new sortType. For example, tapping the name row sets sortType to 0
					// and calls sortBy(0).
					sortDialog.cancel();
					sortDialog = null;
					int id = v.getId();
					if (id == R.id.sortby_name_layout
							|| id == R.id.sortby_name_radio) {
						sortType = 0;
					} else if (id == R.id.sortby_time_layout
							|| id == R.id.sortby_time_radio) {
						sortType = 1;
					}
					sortBy(sortType);
				}
			};
			
			// 初始化对话框
			ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity())
					.inflate(R.layout.phone_home_sort_layout, null);
			viewGroup.findViewById(R.id.sortby_name_layout).setOnClickListener(l);
			viewGroup.findViewById(R.id.sortby_time_layout).setOnClickListener(l);
			viewGroup.findViewById(R.id.sortby_name_radio).setOnClickListener(l);
			viewGroup.findViewById(R.id.sortby_time_radio).setOnClickListener(l);

			((RadioButton) viewGroup.findViewById(R.id.sortby_name_radio))
					.setChecked(sortType == 0);
			((RadioButton) viewGroup.findViewById(R.id.sortby_time_radio))
					.setChecked(sortType == 1);

			sortDialog.setView(viewGroup);
		}
		
		return sortDialog;
	}

	
	private class MoreButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The popup is created once, anchored to the first clicked view, and reused
			// afterwards.
			if (null == moreMenu) {
				moreMenu = new TrackPopupMenu(view, bindButtons());
			}
			
			if (!moreMenu.isShown()) {
				moreMenu.showWithFocus(true);
			}
		}
	}
	
	private class MoreMenuListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.pad_home_filebrowser_more_dialog_more_sort) {
				// Both calls get the same cached dialog once it exists.
				if (!showEmptyLayout().isShowing()) {
					showEmptyLayout().show();
				}
			} else if (id == R.id.pad_home_filebrowser_more_dialog_more_delete) {
				enterDeleteMode();
			}
			
			// The popup hides after either entry is tapped.
			moreMenu.hide();
		}
	}
	
	private class PathItemListener implements PathGallery.PathItemClickListener {
		@Override
		public void onPathItemClick(int position, PathItem2 item) {
			if (null == item) 
				return ;
			
			String path = item.path;
			
			// Tapping the breadcrumb for the current key does nothing; any other path is passed to
			// back.
			if (!getCurrentKey().equals(path)) {
				back(path);
			}
		}
	}
	
	@Override
	protected void setEditMode(boolean mode) {
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.pad_home_scf_tab_layout;
	}
	
	@Override
	protected void bindViews(View view) {
		moreButton = view.findViewById(R.id.home_scf_more_btn);
		moreButton.setOnClickListener(new MoreButtonListener());
		pathGallery = (PathGallery) view.findViewById(R.id.path_gallery);
		
		PathItemListener listener = new PathItemListener();
		pathGallery.setPathItemClickListener(listener);
	}

	@Override
	protected void onFolderChanged(String folder) {
		// Both branches rebuild the breadcrumb; only the more button's visibility differs.
		if ("SPECIAL_FILE_CATALOG".equals(folder)) {
			moreButton.setVisibility(View.GONE); // 不允许操作
			init();
		} else {
			moreButton.setVisibility(View.VISIBLE);
			init();
		}
	}

	@Override
	protected String getInitialFolder() {
		// This start key is the one onFolderChanged checks to hide the more button.
		return "SPECIAL_FILE_CATALOG";
	}
}
