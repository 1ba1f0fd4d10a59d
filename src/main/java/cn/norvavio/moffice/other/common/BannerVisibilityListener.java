/*
 * Starts or stops the banner auto-scroll from an event whose first argument is a Boolean: true
 * schedules pager.autoScroller after pager.autoTimeMillis, and false or null cancels it.
 */
package cn.norvavio.moffice.other.common;

import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;

class BannerVisibilityListener implements EventCenter.Listener {

	BannerViewPager pager;
	
	@Override
	public void onEvent(Object[] what, Object[] args) {
		// args must hold at least one element, and pager must be set before any event arrives.
		Boolean p = (Boolean) args[0];
		if (p == null || !p.booleanValue()) {
			EventCenter.getInstance().cancel(pager.autoScroller);
		} else {
			EventCenter.getInstance().postDelayed(pager.autoScroller, pager.autoTimeMillis);
		}
	}
}
