/*
 * Decides on each run whether the home banner is shown, hidden or requested again, using ad
 * policy, timing parameters from the server and state persisted through PersistentsMgr. The
 * constructor restores the last request time and the flags, then subscribes to the dismiss event,
 * whose handler persists the new flag and toggles the container. Container visibility changes only
 * inside runnables handed to EventCenter.post, while showing the pager is signalled by posting the
 * home_banner_push_show event. setBannerContainer must be called before visibility changes take
 * effect, because each visibility runnable skips a null container.
 */
package cn.norvavio.moffice.other.common;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.other.pager.ViewListPagerAdapter;
import cn.norvavio.moffice.other.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.norvavio.moffice.util.AdPolicy;

import java.util.HashMap;
import java.util.List;

public class HomeBannerPushTask implements Runnable {
    private ViewListPagerAdapter bannerState;
    private Activity activity = null;
    private BannerViewPager bannerPager;
    private LinearLayout bannerContainer = null;
    private List<BannerItem> bannerItems = null;
    /**
     * Time in ms of the last banner request, persisted under PUSH_HOME_BANNER_PRE_TIME and
     * compared against both server intervals.
     */
    private long preTime = 0;
    private boolean showSucceeded = false;
    private boolean closeAll = false;
    private int cacheNumber = 0;
    private boolean docCloudDismissed = false;
    private RefreshChecker refreshChecker = null;

    public HomeBannerPushTask(Activity activity) {
        this.activity = activity;
        // Restoring these values lets the interval checks in run carry across process restarts;
        // each one defaults to zero or false when nothing was stored.
        this.preTime = PersistentsMgr.getDefault().getLong(PersistentPublicKeys.PUSH_HOME_BANNER_PRE_TIME, 0L);
        this.showSucceeded = PersistentsMgr.getDefault().getBoolean(PersistentPublicKeys.PUSH_HOME_BANNER_SHOW_SUCESSED, false);
        this.cacheNumber = PersistentsMgr.getDefault().getInt(PersistentPublicKeys.PUSH_HOME_BANNER_CACHE_NUMBER, 0);
        this.closeAll = PersistentsMgr.getDefault().getBoolean(PersistentPublicKeys.PUSH_HOME_BANNER_CLOSE_ALL, false);
        this.docCloudDismissed = PersistentsMgr.getDefault().getBoolean(PersistentPublicKeys.PUSH_HOME_BANNER_DOC_CLOUD_DISSMISS, false);
        EventCenter.getInstance().register(EventName.home_banner_push_dissmiss, new EventCenter.Listener() {
            @Override // cn.norvavio.moffice.main.framework.eventcenter.EventCenter.Listener
            public void onEvent(Object[] params, Object[] values) {
                // values[0] must be a Boolean; true hides the container, and false shows it again
                // only when the adapter has pages.
                HomeBannerPushTask.this.docCloudDismissed = ((Boolean) values[0]).booleanValue();
                PersistentsMgr.getDefault().putBoolean(PersistentPublicKeys.PUSH_HOME_BANNER_DOC_CLOUD_DISSMISS, HomeBannerPushTask.this.docCloudDismissed);
                if (HomeBannerPushTask.this.docCloudDismissed) {
                    HomeBannerPushTask.this.hideBanner();
                } else if (HomeBannerPushTask.this.bannerContainer != null && HomeBannerPushTask.this.bannerState != null && HomeBannerPushTask.this.bannerState.getCount() != 0) {
                    HomeBannerPushTask.this.showBanner();
                }
            }
        });
        initRefreshChecker();
    }

    private boolean isWithinInterval(String str) {
        // True only when a banner was shown before and fewer than the given minutes have passed
        // since preTime. With the default "30" the window is 30 * 60 * 1000 = 1,800,000 ms; a
        // non-numeric value makes Float.parseFloat throw out of run.
        return this.showSucceeded ? System.currentTimeMillis() - this.preTime <= Float.parseFloat(str) * 60.0f * 1000.0f : this.showSucceeded;
    }

    private void showBanner() {
        // Visibility changes go through EventCenter.post, and the container is null-checked when
        // the runnable executes.
        EventCenter.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (HomeBannerPushTask.this.bannerContainer != null) {
                    HomeBannerPushTask.this.bannerContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private boolean shouldShowNextTime(String str) {
        // The value is in hours, so "24" gives 86,400,000 ms. The elapsed-time result decides only
        // when a banner was shown and closeAll is set; otherwise the answer is false with no prior
        // show and true when closeAll is off.
        boolean shouldShow = System.currentTimeMillis() - this.preTime <= Float.parseFloat(str) * 60.0f * 60.0f * 1000.0f;
        if (!this.showSucceeded) {
            shouldShow = this.showSucceeded;
        } else if (!this.closeAll) {
            shouldShow = true;
        }
        return shouldShow;
    }

    private void showPagerIfNotEmpty() {
        // The check on the pager keeps the event from firing for a null or empty pager.
        if (this.bannerPager != null && this.bannerPager.getCount() != 0) {
            EventCenter.getInstance().postEvent(EventName.home_banner_push_show, true);
        }
    }

    private void hideBanner() {
        EventCenter.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (HomeBannerPushTask.this.bannerContainer != null) {
                    HomeBannerPushTask.this.bannerContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Refresh condition for SwipeRefreshLayout that reports its public flag unchanged; the flag
     * starts false.
     */
    public class RefreshChecker implements SwipeRefreshLayout.RefreshCondition {
        public boolean canRefresh = false;

        @Override // cn.norvavio.moffice.other.swiperefreshlayout.widget.SwipeRefreshLayout.RefreshCondition
        public boolean canRefresh() {
            return this.canRefresh;
        }
    }

    private void initRefreshChecker() {
        if (this.refreshChecker == null) {
            this.refreshChecker = new RefreshChecker();
        }
    }

    public void releaseItems() {
        // A Throwable from any item's release is swallowed and ends the loop, so items after it
        // are not released.
        try {
            if (this.bannerItems != null) {
                for (BannerItem bannerItem : this.bannerItems) {
                    if (bannerItem != null) {
                        bannerItem.release();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public void setBannerContainer(LinearLayout container) {
        this.bannerContainer = container;
    }

    @Override
    public void run() {
        // With the popularize ad slot disabled, the banner is hidden and none of the timing or
        // request logic runs.
        if (!AdPolicy.isAdEnabled("popularize")) {
            hideBanner();
            return;
        }
        if (this.docCloudDismissed) {
            if (this.bannerContainer != null && this.docCloudDismissed) {
                hideBanner();
            }
            // Only the in-memory flag is cleared here; the persisted value stays true, so a new
            // task instance starts dismissed again.
            this.docCloudDismissed = false;
        } else if (!(this.bannerContainer == null || this.closeAll)) {
            showBanner();
        }
        if (this.bannerState != null && this.bannerState.getCount() == 0) {
            hideBanner();
        }
        // Server values arrive as strings; missing or empty ones fall back to 30 minutes and 24
        // hours.
        String intervalMinutes = ServerParamsUtil.getServerValue("popularize", "internal");
        if (intervalMinutes == null || intervalMinutes.equals("")) {
            intervalMinutes = "30";
        }
        String closeNextHours = ServerParamsUtil.getServerValue("popularize", "close_next_stime");
        if (closeNextHours == null || closeNextHours.equals("")) {
            closeNextHours = "24";
        }
        // While inside the interval, or inside the close window after closeAll, and with
        // cacheNumber zero, the existing pager is shown again; otherwise the timer restarts and a
        // new request is reported.
        if (isWithinInterval(intervalMinutes) && this.cacheNumber == 0) {
            showPagerIfNotEmpty();
        } else if (shouldShowNextTime(closeNextHours) && this.cacheNumber == 0 && this.closeAll) {
            showPagerIfNotEmpty();
        } else {
            // Restarting the window clears closeAll and persists the new preTime before the
            // request parameters go out with the configured ad_type as adfrom.
            this.closeAll = false;
            this.preTime = System.currentTimeMillis();
            PersistentsMgr.getDefault().putLong(PersistentPublicKeys.PUSH_HOME_BANNER_PRE_TIME, this.preTime);
            String adMax = ServerParamsUtil.getServerValue("popularize", "ad_max");
            Integer.parseInt((adMax == null || adMax.equals("")) ? "4" : adMax);
            String adType = ServerParamsUtil.getServerValue("popularize", "ad_type");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("adfrom", adType);
            MapParamUtil.sendParams("request", hashMap);
        }
    }
}
