/*
 * Builds the home page header for an activity and ties it to the event center. The constructor
 * wraps the common header view in a vertical LinearLayout inside a FrameLayout root and creates
 * three tip subscribers. registerListeners subscribes them, registers the header plugin, checks
 * the find-tips interval and posts a banner task. unregisterListeners removes the same
 * subscriptions and the plugin registration and releases the banner items. The two calls are meant
 * to be paired, because both pass the same subscriber instances.
 */
package cn.norvavio.moffice.main.local.home.header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.main.framework.eventcenter.EventSubscriber;
import cn.norvavio.moffice.main.local.home.header.view.HeaderCommonView;
import cn.norvavio.moffice.other.find.FindTipsManager;
import cn.norvavio.moffice.other.RoamingManager;
import cn.norvavio.moffice.other.common.HomeBannerPushTask;
import cn.norvavio.moffice.other.swiperefreshlayout.widget.SwipeRefreshLayout;

public class HeaderPluginHolder {
    /**
     * Subscriber for the home info-flow tips push event. The name returned by getEventName is also
     * the key used to register and unregister it.
     */
    class InfoFlowTipsListener extends EventSubscriber {
        InfoFlowTipsListener() {
        }

        @Override
        public EventName getEventName() {
            return EventName.home_infoflow_tips_new_push;
        }

        @Override
        public void onEvent(Object[] args, Object[] params) {
        }
    }

    /**
     * Subscriber for the home read-tips push event, keyed the same way by getEventName.
     */
    class ReadTipsListener extends EventSubscriber {
        ReadTipsListener() {
        }

        @Override
        public EventName getEventName() {
            return EventName.home_read_tips_new_push;
        }

        @Override
        public void onEvent(Object[] args, Object[] params) {
        }
    }

    /**
     * Subscriber for the general home tips push event, keyed by getEventName like the other two.
     */
    class TipsListener extends EventSubscriber {
        TipsListener() {
        }

        @Override
        public EventName getEventName() {
            return EventName.home_tips_new_push;
        }

        @Override
        public void onEvent(Object[] args, Object[] params) {
        }
    }

    private Activity activity;
    private HeaderCommonView commonView;
    /**
     * Created on the first registerListeners call and reused afterwards, so later registrations
     * post the same task and unregisterListeners can release its items.
     */
    private HomeBannerPushTask delayedTask = null;
    private ReadTipsListener readTipsListener;
    private TipsListener tipsListener;
    private SwipeRefreshLayout swipeRefresh = null;
    private ViewGroup rootView;
    private InfoFlowTipsListener infoFlowTipsListener;

    /**
     * getCommonView creates the header view during construction, so commonView is non-null for
     * every later call.
     */
    public HeaderPluginHolder(Activity activity) {
        this.activity = activity;
        this.rootView = new FrameLayout(this.activity);
        LinearLayout linear = new LinearLayout(this.activity);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.addView(getCommonView().getView());
        this.rootView.addView(linear);
        // The subscribers are created once per holder, so registerListeners and
        // unregisterListeners act on the same instances.
        this.tipsListener = new TipsListener();
        this.readTipsListener = new ReadTipsListener();
        this.infoFlowTipsListener = new InfoFlowTipsListener();
    }

    /**
     * Creates the HeaderCommonView on first use and returns the same instance on each later call.
     */
    private HeaderCommonView getCommonView() {
        if (this.commonView == null) {
            this.commonView = new HeaderCommonView(this.activity);
        }
        return this.commonView;
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * Restores identity translation and scale on the root view. These View properties exist only
     * from API 11 (HONEYCOMB), hence the version check and the lint suppression.
     */
    @SuppressLint({"NewApi"})
    public void resetTransform() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.rootView.setTranslationX(0.0f);
            this.rootView.setTranslationY(0.0f);
            this.rootView.setScaleX(1.0f);
            this.rootView.setScaleY(1.0f);
        }
    }

    /**
     * Each call registers all three subscribers and the plugin again, and posts the banner task
     * again.
     */
    public void registerListeners() {
        EventCenter.getInstance().register(this.tipsListener.getEventName(), this.tipsListener);
        EventCenter.getInstance().register(this.readTipsListener.getEventName(), this.readTipsListener);
        EventCenter.getInstance().register(this.infoFlowTipsListener.getEventName(), this.infoFlowTipsListener);
        getCommonView().registerPlugin();
        FindTipsManager.getInstance(this.activity).checkInterval();
        // The task gets the header's banner container once, when it is created.
        if (this.delayedTask == null) {
            this.delayedTask = new HomeBannerPushTask(this.activity);
            this.delayedTask.setBannerContainer(getCommonView().getPopularizeContainer());
        }
        // For logged-in users the banner task runs after a 3000 ms delay; otherwise it is posted
        // at once.
        if (RoamingManager.isLoggedIn()) {
            EventCenter.getInstance().postDelayed(this.delayedTask, 3000L);
        } else {
            EventCenter.getInstance().post(this.delayedTask);
        }
    }

    public void unregisterListeners() {
        EventCenter.getInstance().unregister(this.tipsListener.getEventName(), this.tipsListener);
        EventCenter.getInstance().unregister(this.readTipsListener.getEventName(), this.readTipsListener);
        EventCenter.getInstance().unregister(this.infoFlowTipsListener.getEventName(), this.infoFlowTipsListener);
        getCommonView().unregisterPlugin();
        // delayedTask is still null here only if registerListeners has never run.
        if (this.delayedTask != null) {
            this.delayedTask.releaseItems();
        }
    }
}
