/*
 * A list view built on AnimListView that also implements AbsListView.OnScrollListener, so it can
 * receive scroll state and position callbacks. Each of its three constructors stores the context
 * and then calls init.
 */
package cn.norvavio.moffice.main.common.viewcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import cn.norvavio.moffice.main.local.home.newui.common.animlistview.AnimListView;

public class LoadMoreListView extends AnimListView implements
		AbsListView.OnScrollListener {
	private Context context;
	private boolean loadingMore = false;

	private boolean pullLoadEnabled = false;

	public void setPullLoadEnable(boolean b) {
	}

	public LoadMoreListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {

	}

	public interface LoadCallback {
	}

	public void setCalledback(LoadCallback callbackRes) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Android passes the index of the first visible row, the number of visible rows and the
	 * adapter's total item count.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
