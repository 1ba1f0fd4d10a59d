/*
 * Banner pager that advances one page every autoTimeMillis through a self-reposting
 * AutoScrollRunnable on EventCenter, pauses that timer while a finger is down and restarts it on
 * lift. A swipe past the last or first page wraps to the other end, and smoothScrollTo chooses its
 * own animation durations. refreshVisibility hides the root view outside portrait and posts
 * home_banner_push_show when pages exist. That method needs setRootView called first, and the
 * touch handling needs setGestureImpl called first.
 */
package cn.norvavio.moffice.other.common;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.other.pager.ViewPager;

public class BannerViewPager extends ViewPager {

    /**
     * Upper bound in milliseconds for a scroll animation, applied only when there are at least
     * three pages.
     */
    private static int maxScrollDuration = 16000;
	
	/**
	 * Delay between automatic page turns in milliseconds; BannerVisibilityListener reads it
	 * directly as well.
	 */
	long autoTimeMillis = 4000L;

	AutoScrollRunnable autoScroller = new AutoScrollRunnable();
	private OnclickListener onclickListener = new OnclickListenerImpl();

	public BannerViewPager(Context context) {
		super(context);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View rootView = null;

	private boolean isPortrait() {
		return this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public void refreshVisibility() {
		if (!isPortrait()) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        // The shown event is posted only when the pager holds pages.
        if (getCount() != 0) {
            EventCenter.getInstance().postEvent(EventName.home_banner_push_show, true);
        }
	}

	@Override
    protected void smoothScrollTo(int x, int y, int velocity) {
		if (getChildCount() == 0) {
			setScrollingCacheEnabled(false);
			return;
		}
		// currentPage holds the horizontal scroll offset in pixels, not a page index.
		int currentPage = getScrollX();
		int currentPageY = getScrollY();
		int dx = x - currentPage;
		int dy = y - currentPageY;
		// Already at the target: settle the scroll, lay out pages, set scroll state 0 and return
		// without animating.
		if (dx == 0 && dy == 0) {
			completeScroll(false);
			populate();
			setScrollState(0);
			return;
		}
		setScrollingCacheEnabled(true);
		setScrollState(2);
		final int width = getClientWidth();
		final int halfWidth = width / 2;
		final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
		final float distance = halfWidth + halfWidth
				* distanceInfluenceForSnapDuration(distanceRatio);
		int duration = 0;
		velocity = Math.abs(velocity);
		// With a fling velocity the duration is four times the time needed to cover the eased
		// distance at that speed. With no velocity it is 600 ms per page moved, e.g. dx 540 on a
		// 1080-wide client with page width factor 1 and no margin gives 0.5 × 600 = 300 ms.
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			final float pageDelta = (float) Math.abs(dx) / (width * adapter.getPageWidth(curItem) + pageMargin);
			duration = (int) (pageDelta * 600);
		}
		
		if (getCount() >= 3) {
            // 首尾页之间回绕时使用固定时长
            if (getCurrentItem() == 0 && dx < 0)
                duration = 400; 
            else if (getCurrentItem() == getCount() - 1 && dx > 0)
                duration = 400; 
            // The clamp runs only inside this branch, so pagers with fewer than three pages keep
            // the computed duration.
            duration = Math.min(duration, maxScrollDuration);
        }
	   
        scroller.startScroll(currentPage, currentPageY, dx, dy, duration);
		invalidateScroll();
	}

	private boolean hasMoved = false;

	public OnclickListener getBannerViewPagerOnclickListenerImpl() {
		return onclickListener;
	}

	/**
	 * 设置自动切换时间
	 */
	public void setAutoTime(int time) {
		// Converts seconds to milliseconds, e.g. 5 becomes 5000.
		autoTimeMillis = time * 1000;
	}

	class AutoScrollRunnable implements Runnable {

		private AutoScrollRunnable() {
		}

		@Override
		public void run() {
			// After the last page it goes back to page 0, then reposts itself, so the cycle runs
			// until EventCenter.cancel removes it.
			int itemCount = getCount();
			int currentItem = getCurrentItem();
			int next = currentItem + 1;
			int newPosition = (next >= itemCount ? 0 : next);
			setCurrentItem(newPosition, true);
			EventCenter.getInstance().postDelayed(this, autoTimeMillis);
		}
	}

	public interface OnclickListener {
	}

	public class OnclickListenerImpl implements OnclickListener {
	}

	private float downX = 0.0f;
	private HomeBannerPushTask.RefreshChecker gestureImpl = null;

	public void setGestureImpl(HomeBannerPushTask.RefreshChecker impl) {
		this.gestureImpl = impl;
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch down cancels the pending auto turn and records the start X for the wrap check in
		// onTouchEvent; a lift schedules a fresh full delay. gestureImpl.canRefresh is true only
		// between down and up.
		if (MotionEvent.ACTION_DOWN == ev.getAction()) {
			requestDisallowInterceptTouchEvent(true);
			gestureImpl.canRefresh = true;
			downX = ev.getX();
			hasMoved = false;

			EventCenter.getInstance().cancel(autoScroller);
		} else if (MotionEvent.ACTION_UP == ev.getAction()) {
			EventCenter.getInstance().postDelayed(autoScroller, autoTimeMillis);
			gestureImpl.canRefresh = false;
		} else if (MotionEvent.ACTION_CANCEL == ev.getAction()) {
			super.dispatchTouchEvent(ev);
		} else if (MotionEvent.ACTION_OUTSIDE == ev.getAction()) {
			super.dispatchTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Read before super handles the event, so the wrap check on lift uses the page the drag
        // started from.
        int currentItem = getCurrentItem();
        boolean handled = super.onTouchEvent(ev);

        if (MotionEvent.ACTION_UP == ev.getAction()) {
            if (hasMoved) {
                // Wraps only after a move: dragging left (x decreasing) on the last page jumps to
                // page 0, and dragging right on page 0 jumps to the last page.
                if (currentItem == getCount() - 1 && ev.getX() - downX < 0) {
                    setCurrentItem(0, true);
                } else if (currentItem == 0 && ev.getX() - downX > 0) {
                    setCurrentItem(getCount() - 1, true);
                }
            }
        } else if (ev.getAction() != MotionEvent.ACTION_DOWN
                && MotionEvent.ACTION_MOVE == ev.getAction()) {
            hasMoved = true;
        }
        return handled;
    }

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the portrait or landscape visibility after a rotation.
		refreshVisibility();
	}

	public void setRootView(View rootView) {
		this.rootView = rootView;
	}
}
