/*
 * Base class for list pages shown in a ContactListView. Each page keeps a weak reference to its
 * view, a PathItem holding the saved scroll spot, and an optional next page that navigateNext
 * loads. Constructors that take a next page rebuild it for the new view through createFor, so a
 * whole chain of pages can move to another view. load runs the beforeLoad hook, and subclasses add
 * their own fetch and call attach to make themselves the view's page. The scroll spot is stored as
 * the first visible index in itemType and that child's top in position.
 */
package cn.norvavio.work.addressbook.business;

import android.os.Handler;
import android.os.Looper;

import cn.norvavio.work.addressbook.list.view.ContactListView;
import cn.norvavio.work.addressbook.ui.search.ItemProvider;
import cn.norvavio.work.addressbook.ui.widget.PathItem;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseBusiness {
	/** 主线程消息处理 */
	protected static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Weak, so a page kept in a chain does not keep its view alive; every use goes through
	 * getView, which yields null once the view is gone.
	 */
	protected WeakReference<ContactListView> viewRef;
	/** 保存列表滚动位置 */
	public PathItem scrollPosition;
	/**
	 * Page loaded by navigateNext; when passed to a constructor it is rebuilt for the new view
	 * with createFor instead of being shared.
	 */
	protected BaseBusiness nextBusiness;
	/**
	 * Set by stop and cleared by resume; subclasses read it through isStopped to ignore callbacks
	 * that arrive after stopping.
	 */
	private boolean stopped = false;
	/**
	 * Guards attach so the view's page is set at most once per instance; nothing in this class
	 * clears it again.
	 */
	protected AtomicBoolean attached = new AtomicBoolean(false);

	public BaseBusiness(ContactListView view) {
		viewRef = new WeakReference<ContactListView>(view);
	}

	/**
	 * 复制位置信息，并为新的列表视图复制下一页
	 */
	public BaseBusiness(ContactListView view, PathItem position, BaseBusiness next) {
		this.viewRef = new WeakReference<ContactListView>(view);
		if (position != null) {
			// A null position leaves scrollPosition null, and the position setters below skip
			// their work in that case.
			this.scrollPosition = position.copy();
		}
		if (next != null) {
			this.nextBusiness = next.createFor(view);
		}
	}

	public BaseBusiness(ContactListView view, String id, String name, BaseBusiness next) {
		this.viewRef = new WeakReference<>(view);
		// New path entry from the caller's id and name, with the third argument starting at 0.
		this.scrollPosition = new PathItem(name, id, 0);
		if (next != null) {
			this.nextBusiness = next.createFor(view);
		}
	}

	public abstract BaseBusiness createFor(ContactListView view);

	/**
	 * 记录当前列表的滚动位置
	 */
	public void savePosition() {
		// Stores the first visible index in itemType and that child's top offset in position; does
		// nothing without a live view or a path entry.
		if (getView() != null) {
			int count = getView().getFirstVisiblePosition();
			int position = getView().getChildTop(count);
			if (scrollPosition != null) {
				scrollPosition.itemType = count;
				scrollPosition.position = position;
			}
		}
	}

	/**
	 * Writes the scroll pair into the next page's entry so it can be restored when that page loads
	 * again.
	 */
	protected void setNextPosition(int index, int position) {
		if (nextBusiness != null && nextBusiness.scrollPosition != null) {
			nextBusiness.scrollPosition.position = position;
			nextBusiness.scrollPosition.itemType = index;
		}
	}

	/**
	 * 关联最新所加载的Page类
	 */
	protected void attach(BaseBusiness page) {
		ContactListView view = getView();
		if (view == null) {
			return;
		}
		// Only the first call with a live view sets the page; later calls are ignored even for a
		// different page. A call with no view returns before setting the flag, so a later call can
		// still attach.
		if(!attached.get()) {
			view.setPage(page);
			attached.set(true);
		}
	}

	/**
	 * Subclasses call super.load first so beforeLoad runs before their own work.
	 */
	public void load(boolean refresh) {
		beforeLoad();
	}

	protected void beforeLoad() {
		// 子类可覆写
	}

	public void setPosition(int location, int offset) {
		if (scrollPosition != null) {
			scrollPosition.position = offset;
			scrollPosition.itemType = location;
		}
	}

	protected ContactListView getView() {
		if (viewRef == null || viewRef.get() == null) {
			return null;
		}
		return viewRef.get();
	}

	/**
	 * Loads the next page as a refresh and reports whether there was one.
	 */
	public boolean navigateNext() {
		if (nextBusiness == null) {
			return false;
		}
		nextBusiness.load(true);
		return true;
	}

	public void reload() {
		load(false);
	}

	public  void onShow() {

	}
	/**
	 * Precondition: the view is still live; otherwise getView returns null and this call throws a
	 * NullPointerException.
	 */
	protected ItemProvider getDataHelper() {
		return getView().getItemProvider();
	}

	public void stop() {
		stopped = true;
	}

	protected boolean isStopped() {
		return stopped;
	}
	protected void resume() {
		stopped = false;
	}

	/**
	 * Ends the view's load-more state and returns false. SubDeptBusiness overrides it to request
	 * more users and returns true while more remain.
	 */
	public boolean onBack() {
		if (getView() != null){
			getView().finishLoadMore();
		}
		return false;
	}
}
