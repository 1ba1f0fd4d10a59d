/*
 * Builds and drives the tabbed pager of file lists. initTabs creates one search-mode list view and
 * title per file type, and it must run before getScrollBar, which builds a tab from each title.
 * getPager lazily replaces the contents of the home file-list container with the pager, the
 * foreground view and a divider. Tapping a tab selects its list, records it as the last selected
 * type and starts a seek, through refreshSearch the first time. Swiping keeps the tab bar in step
 * once scrolling settles.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.main.local.filebrowser.FileTypeHelper;
import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder.SeekType;
import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser;
import cn.norvavio.moffice.main.local.filebrowser.home.ScrollGuardView;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.pager.ViewPager;
import cn.norvavio.moffice.other.pager.PagerAdapterBase;
import cn.norvavio.moffice.other.scrollbar.TabItemView;
import cn.norvavio.moffice.other.scrollbar.TabScrollView;
import cn.norvavio.moffice.resource.R;

public class PagerController {
	
	private BaseFileBrowser host = null;
	
	private ViewPager pager;
	
	private TabScrollView scrollBar;

	/**
	 * True until the first tab tap. That tap shows the searching tips on all lists and starts a
	 * full search, while later taps only send a fresh seek start to the finder.
	 */
	private boolean firstSeek = true;

	private Handler handler;
	
	private String[] titles;

	public PagerController(BaseFileBrowser host) {
		this.host = host;
		initFields();
	}

	private void initFields() {
		handler = new Handler();
	}

	private void showSearchingTips() {
		for (KCustomFileListView listView : host.getFileListViews()) {
			listView.setTextResId(R.string.documentmanager_searching_tips);
			listView.setNoFilesTextVisibility(View.VISIBLE);
		}
	}
	
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			host.setCurrentKeyword(null);
			// The tag holds the tab's file-type code, set in getScrollBar. Clearing the keyword
			// first means a tab switch drops the current search text.
			onTabSelected(Integer.valueOf(v.getTag().toString()));
		}
		
		private void onTabSelected(int code) {
			// The host maps the type code to a list index. The stored last type changes only when
			// this index differs from the index of the current stored type.
			int sortIndex = host.getSortIndex(code);
			final KCustomFileListView listView = host.getFileListViews()
					.get(sortIndex);
			host.setFileListView(listView);
			host.refreshList();
			if (sortIndex != host.getSortIndex(FileBrowserStore.getLastSelectedType())) {
				FileBrowserStore.setLastSelectedType(code);
			}
			if (firstSeek) {
				firstSeek = false;
				showSearchingTips();
				refreshSearch(SeekType.OnFresh);
			} else {
				host.getPathController().getFinder().onSeekStart(SeekType.OnFresh);
			}
			notifyPageShown(sortIndex);
		}
	};

	/**
	 * initTabs must have filled the list views first, because the adapter counts and returns them.
	 */
	public void setupPager() {
		if (getPager() != null) {
			getPager().setAdapter(new TabAdapter());
			getPager().setOnPageChangeListener(new PageChangeListener());
		}
	}
	

	private class TabAdapter extends PagerAdapterBase {

		@Override
		public int getCount() {
			return host.getFileListViews().size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the shared list views, not new views. Removing the view from this
			// container first avoids adding a child the container already holds.
			View child = host.getFileListViews().get(position);
			container.removeView(child);
			container.addView(child);
			return child;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view, so identity is the match.
			return view == object;
		}

	}
	
	/**
	 * Delays syncing the tab bar until the pager is idle. A selection made during a drag or settle
	 * is remembered in pendingScroll and committed when the state returns to 0.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int position;
        private int scrollState;
        private boolean pendingScroll;

        private void commitScroll() {
            host.setTipsVisibility(View.GONE);
            getScrollBar().selectTab(position, false);
        }

        @Override
        public void onPageScrollStateChanged(int scrollState) {
            this.scrollState = scrollState;
            if (scrollState == 0 && pendingScroll) {
                commitScroll();
                pendingScroll = false;
            }
        }

        @Override
        public void onPageScrolled(int p, float positionOffset,
                int positionOffsetPixels) {
            // The indicator follows every scroll frame, separately from the delayed tab selection.
            getScrollBar().updateIndicatorOffset(p, positionOffset);
        }

        @Override
        public void onPageSelected(int p) {
            position = p;
            if (scrollState == 0) {
                commitScroll();
            } else {
                pendingScroll = true;
            }
        }
    }
	

	/**
	 * Only the list at index gets notifyDataSetChanged. An index out of range does nothing.
	 */
	public void notifyPageShown(int index) {
		if (host != null && host.getFileListViews() != null) {
			for (int i = 0; i < host.getFileListViews().size(); i++) {
				if (i == index) {
					host.getFileListViews().get(i).getAdapter()
							.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Invalidates only the adapter at index, as the counterpart of notifyPageShown. An index out
	 * of range does nothing.
	 */
	public void notifyPageHidden(int index) {
		if (host != null && host.getFileListViews() != null) {
			for (int i = 0; i < host.getFileListViews().size(); i++) {
				if (i == index)
					host.getFileListViews().get(i).getAdapter()
							.notifyDataSetInvalidated();
			}
		}
	}

	public void refreshSearch(SeekType type) {
		// The clearing is posted, so when this method is called on the handler's thread it runs
		// after startSearch below has been called.
		handler.post(new Runnable() {
			@Override
			public void run() {
				host.getFileListView().clearList();
				host.getFileListView().notifyAdapterChanged();
			}
		});
		host.getPathController().startSearch();
	}
	
	public void initTabs() {
		int size = FileTypeHelper.typeTitles.length;
		titles = new String[size];
		for (int i = 0; i < size; i++) {
			titles[i] = host.getActivity().getString(
					FileTypeHelper.typeTitles[i]);
			KCustomFileListView listview = host
					.createFileListView(FileTypeHelper.typeOrder[i]);
			listview.enterSearchMode();
			host.getFileListViews().add(listview);
		}
	}

	public ViewPager getPager() {
		if (pager == null) {
			ViewGroup root = (ViewGroup) host.createView().findViewById(
					R.id.home_filelist);
			View v = host.getForegroundView();
			View d = host.createView().findViewById(
					R.id.phone_documents_title_devide_line);
			// The container is emptied and rebuilt in order: pager, foreground view, then divider
			// line.
			root.removeAllViews();
			pager = new ScrollGuardView(host.getActivity());
			root.addView(pager);
			root.addView(v);
			root.addView(d);
		}
		return pager;
	}

	public TabScrollView getScrollBar() {
		if (scrollBar == null) {
			// titles is null until initTabs runs, so calling this earlier throws
			// NullPointerException.
			int size = titles.length;
			TabScrollView sb = new TabScrollView(host.getActivity());
			sb.setItemWidth(67);
			sb.setHeight(host.getActivity().getResources()
					.getDimensionPixelOffset(R.dimen.home_open_path_gallery_height));
			int selectColor = R.color.home_alldocs_type_txt_selected_color;
			int defaultUnderLineColor = R.color.home_alldocs_type_txt_default_color;
			for (int i = 0; i < size; i++) {
				TabItemView item = new TabItemView(host.getActivity());
				item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
				item.setSelectedColor(selectColor);
				item.setDefaultUnderLineColor(defaultUnderLineColor);
				sb.addTab(item.setTextColorRes(selectColor).setTitle(
						titles[i]));
				item.setTag(Integer.valueOf(FileTypeHelper.typeOrder[i]));
			}
			sb.setViewPager(getPager());
			sb.setOnClickListener(tabClickListener);
			scrollBar = sb;
		}
		// The width is reset on every call, so an orientation change is picked up even after the
		// bar is cached.
		int orientation = host.getActivity().getResources().getConfiguration().orientation;
		scrollBar.setScreenWidth(host.getColumnWidth(orientation));
		return scrollBar;
	}

}
