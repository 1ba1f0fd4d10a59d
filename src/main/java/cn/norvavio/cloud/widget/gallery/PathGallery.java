/*
 * Shows a breadcrumb bar: an ordered list of PathItem entries, each drawn as one inflated row
 * inside a horizontal container. onFinishInflate looks up that container, the scroll view and the
 * back button, so the widget must be inflated from a layout with those ids before any path method
 * runs. Items can be appended, inserted, truncated, removed from the end or replaced wholesale,
 * and each operation keeps list index i and container child i describing the same entry. Taps on
 * rows go through one shared handler, which drops taps on the current (last) entry and rapid
 * repeats, then reports the tapped index to the registered listener after a short delay.
 */
package cn.norvavio.cloud.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.stats.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径导航控件
 */
public class PathGallery extends FrameLayout {
	
	/**
	 * Field initializers run after the FrameLayout constructor, so getContext() is already
	 * available here.
	 */
	private LayoutInflater inflater = LayoutInflater
			.from(getContext());
	private LinearLayout pathContainer;
	private View backButton;
	private HorizontalScrollView scrollView;
	
	/**
	 * Entry i corresponds to child i of pathContainer. setPath and truncatePath can swap this for
	 * the caller's list or a subList view.
	 */
	private List<PathItem> pathItems = new ArrayList<PathItem>();
	private PathItemClickListener clickListener;
	private boolean clickable = true;
	private int navTextColor = 0X000000; 
	private int backgroundColor;
	private int itemTextColor;
	private int itemBackground;
	private long lastClickTime = 0L;
	private int itemType;
	
	public PathGallery(Context context) {
		this(context, null);
	}

	public PathGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout-editor preview skips resource lookups. At runtime these fields hold resource
		// ids, not colour values, and are resolved through getResources() where they are used.
		if (isInEditMode()) {
			navTextColor = 0X000000;
		} else {
			
			backgroundColor = R.color.white;
			itemTextColor = R.color.cloud_structure_navigation_bar_text_color;
			navTextColor = R.color.cloud_structure_navigation_bar_text_color;
			itemBackground = R.drawable.contact_path_gallery_item_bg_dark;
			setBackgroundColor(getResources().getColor(backgroundColor));
		}
	}
	
	/**
	 * 添加Item视图
	 */
	@SuppressWarnings("unchecked")
	private void addItemView(Pair<String, PathItem> pair) {
		// A null pair adds no view.
		if (pair != null) {
			View view = inflater.inflate(
					R.layout.cloud_nav_path_gallery_item, this, false);

			TextView itemView = (TextView) view
					.findViewById(R.id.path_item_text);
			itemView.setText(pair.first);
			itemView.setTextColor(getResources().getColor(itemTextColor));
			ImageView imgItemView = (ImageView) view.findViewById(R.id.path_item_image);
			imgItemView.setImageResource(itemBackground);
			
			// Every row shares the same listener, which recovers the row's PathItem from this tag.
			view.setOnClickListener(itemClickListener);
			view.setTag(pair.second);
			
			// 类型11为回收站列表
			if (getItemType() == 11) {
				// The extra label is nested inside this row's own path_item group before the row
				// is attached to the container.
				addRecycleBinItem(view);
			}

			// The row is always appended at the end; addPathAt moves it to its index afterwards.
			pathContainer.addView(view);
		}
	}

	/**
	 * 点击Item的监听器
	 */
	protected OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			final PathItem item = (PathItem) v.getTag();
			
			// A row without a PathItem tag is ignored.
			if (item == null) {
				return;
			}
			
			// isClickAllowed is checked last because it records the click time. Taps rejected by
			// the earlier checks therefore do not start a new 500 ms window.
			if (clickListener != null && isDifferentFromLast(item)
					&& isClickAllowed()) {
				clickable = false;
				
				// The listener runs 200 ms later. The index is looked up at that moment, so it
				// reflects the list as it is then, and is -1 if the item has been removed in the
				// meantime.
				v.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						EventTracker.trackEvent("drive_filelist_toast", "path");
						
						clickListener.onPathItemClick(pathItems.indexOf(item), item);
					}
				}, 200);
			}
		}
	};

	/**
	 * 添加回收站条目
	 */
	private void addRecycleBinItem(View item) {
		// The bin label reuses the row layout with its image hidden.
		View binView = inflater.inflate(R.layout.cloud_nav_path_gallery_item, this, false);

		TextView itemView = (TextView) binView.findViewById(R.id.path_item_text);
		itemView.setText(R.string.cloud_recycle_doc);
		ImageView imgItemView = (ImageView) binView.findViewById(R.id.path_item_image);
		imgItemView.setVisibility(GONE);
		
		if (item != null) {
			ViewGroup parentView = (ViewGroup) item.findViewById(R.id.path_item);
			parentView.addView(binView);
		}
	}

	/**
	 * 点击是否被允许
	 */
	private boolean isClickAllowed() {
		// At most one accepted click per 500 ms; abs also rejects clicks when the clock has moved
		// backwards slightly. For example, with the last accepted click at 1000, a tap at 1300
		// gives 300, is rejected and leaves lastClickTime unchanged, so a tap at 1600 is accepted.
		boolean result = true;
		
		long now = System.currentTimeMillis();
		if (Math.abs(now - lastClickTime) < 500) {
			result = false;
		} else {
			lastClickTime = now;
		}
		
		return result;
	}

	/**
	 * 滚动到最底端
	 */
	private void scrollToEnd() {
		// The delay lets layout run first, so fullScroll sees a width that includes any rows just
		// added.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (scrollView != null) {
					scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}
		}, 150);
	}
	
	/**
	 * 是否与最后一个条目路径不同
	 */
	private boolean isDifferentFromLast(PathItem item) {
		// Equal hash codes count as the same item, so a tap on the current entry is dropped. A
		// null or empty list rejects every tap.
		if (item == null) {
			return false;
		}
		
		if (pathItems != null && pathItems.size() != 0) {
			
			PathItem lastItem = pathItems.get(pathItems.size() - 1);
			if (lastItem.hashCode() == item.hashCode()) {
				return false;
			}
		} else {
			
			return false;
		}
		
		return true;
	}

	/**
	 * 移除最后一个Item
	 */
	public synchronized PathItem removeLastPath() {
		PathItem currentItem = null;
		
		// The first entry is never removed. With one item or fewer this returns null and changes
		// nothing; otherwise it drops the last view and item and returns the new last item.
		if (pathItems != null && pathItems.size() > 1) {
			
			int count = pathContainer.getChildCount();
			pathContainer.removeViews(count - 1, 1);
			pathItems.remove(pathItems.size() - 1);
			currentItem = pathItems.get(pathItems.size() - 1);
		}
		
		return currentItem;
	}
	
	/**
	 * 添加条目
	 */
	public synchronized void addPath(PathItem item) {
		// An index of -1 means append.
		addPathAt(item, -1);
	}
	
	/**
	 * 在指定位置添加条目
	 */
	public synchronized void addPathAt(PathItem item, int index) {
		
		// The view is placed at the same index as the item. An index
		// greater than the size throws IndexOutOfBoundsException.
		if (pathItems == null) {
			pathItems = new ArrayList<PathItem>();
			pathContainer.removeAllViews();
		}
		if (index >= 0) {
			pathItems.add(index, item);
		} else {
			pathItems.add(item);
		}
		
		addItemView(new Pair<String, PathItem>(item.displayName, item));
		// When inserting, the view that was just appended is moved to index so the children match
		// the list order. For example, with [A, C], addPathAt(B, 1) makes the list [A, B, C],
		// appends B's view as child 2 and then moves it to child 1.
		if (index >= 0) {
			View added = pathContainer.getChildAt(pathContainer.getChildCount() - 1);
			pathContainer.removeView(added);
			pathContainer.addView(added, index);
		}
		scrollToEnd();
	}
	
	/**
	 * 将路径导航截断至item路径处
	 */
	public synchronized void truncatePath(PathItem item) {
		// Keeps entries 0 through position and removes every later view. For example, with 5 items
		// and position 1, views 2 to 4 (3 views) are removed and a subList of 2 is kept. An item
		// not found changes nothing but still scrolls.
		int position = pathItems.indexOf(item);
		
		if (position >= 0) {
			
			int count = pathContainer.getChildCount();
			pathContainer.removeViews(position + 1, count - (position + 1));
			pathItems = pathItems.subList(0, position + 1);
		}
		
		scrollToEnd();
	}

	/**
	 * 获得条目类型
	 */
	public int getItemType() {
		return itemType;
	}
	
	/**
	 * 获取当前路径
	 */
	public PathItem getLastPath() {
		PathItem info = null;
		
		if (pathItems != null && pathItems.size() > 0) {
			info = this.pathItems.get(this.pathItems.size() - 1);
		}
		
		return info;
	}

	/**
	 * 获取路径条目列表
	 */
	public List<PathItem> getPath() {
		// Returns a copy, so callers cannot change the breadcrumb through it.
		return pathItems != null ? new ArrayList<PathItem>(pathItems) : new ArrayList<PathItem>();
	}
	
	/**
	 * 获取路径导航长度
	 */
	public int getPathLength() {
		// The result is -1 only when pathItems is null, which happens after setPath(null); an
		// empty path gives 0.
		return pathItems != null ? pathItems.size() : -1;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		pathContainer = (LinearLayout) findViewById(R.id.scroll_container);
		// The cast requires path_scroll_view to be a BouncyHorizontalScrollView.
		scrollView = (BouncyHorizontalScrollView) findViewById(R.id.path_scroll_view);
		backButton = findViewById(R.id.back_btn);
	}
	
	/**
	 * 设置类型
	 */
	public void setItemType(int listType) {
		this.itemType = listType;
	}
	
	/**
	 * 设置返回按钮事件监听器
	 */
	public void setOnBackListener(OnClickListener listener) {
		
		// Must be called after onFinishInflate; before that, backButton is null.
		backButton.setOnClickListener(listener);
	}
	
	/**
	 * 设置路径
	 */
	public synchronized void setPath(List<PathItem> pathList) {
		
		// The caller's list is kept as is, so later additions and removals through this widget
		// write into it. A null or empty list replaces pathItems but leaves the old views on
		// screen.
		this.pathItems = pathList;
		if (this.pathItems != null && this.pathItems.size() > 0) {
			this.pathContainer.removeAllViews();

			for (int i = 0; i < this.pathItems.size(); i++) {
				PathItem item = this.pathItems.get(i);
				addItemView(new Pair<String, PathItem>(item.displayName, item));
			}
		}
	}
	
	/**
	 * 设置事件监听器
	 */
	public void setPathItemClickListener(PathItemClickListener listener) {
		clickListener = listener;
	}

	/**
	 * item点击监听接口
	 */
	public static interface PathItemClickListener {
		
		/**
		 * position is looked up when the delayed callback runs, and is -1 if the item is no longer
		 * in the path.
		 */
		void onPathItemClick(int position, PathItem item);
	}

}
