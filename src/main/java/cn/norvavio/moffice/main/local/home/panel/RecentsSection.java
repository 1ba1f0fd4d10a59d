/*
 * The recents panel. It owns a HeaderPluginHolder, whose root view becomes the list header, and a
 * RecentsListController, which supplies the section's view. Refresh, resume and orientation change
 * all act on the holder, through registerListeners and resetTransform. The inner listener connects
 * list events back to the section: a finished list animation triggers an animated refresh, and
 * item clicks post delayed work through EventCenter.
 */
package cn.norvavio.moffice.main.local.home.panel;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.local.home.header.HeaderPluginHolder;

public class RecentsSection extends HomeSectionBase {
    private Activity activity;
    private RecentsListController recentsList;
    private HeaderPluginHolder contentHelper;
    private boolean refreshPending = false;
    private boolean loadPending = false;
    /**
     * Captured at construction, so onConfigurationChanged reacts only when the orientation
     * actually differs.
     */
    private int orientation;

    public RecentsSection(Activity activity) {
        this.activity = activity;
        // Built before the list controller, because that constructor immediately asks the listener
        // for the header view, which reads contentHelper.
        this.contentHelper = new HeaderPluginHolder(activity);
        this.recentsList = new RecentsListController(activity, new RecentsSectionListener());
        orientation = activity.getResources().getConfiguration().orientation;
    }

    @Override
    public View getView() {
        return this.recentsList.getView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Example: a turn from portrait to landscape resets the holder's transform, while a
        // configuration change that keeps the orientation does nothing.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            reloadList(true);
        }
    }

    private void reloadList(boolean animated) {
        this.contentHelper.resetTransform();
    }

    /**
     * Called with false from onRefresh and with true from onAnimEnd. Each call registers the
     * holder's listeners again before resetting its transform.
     */
    public void refreshContent(boolean animated) {
        this.contentHelper.registerListeners();
        reloadList(animated);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.contentHelper.registerListeners();
    }

    @Override
    public void onRefresh() {
        refreshContent(false);
    }

    class RecentsSectionListener implements RecentsListListener {
        RecentsSectionListener() {}

        @Override
        public View getHeaderView() {
            return RecentsSection.this.contentHelper.getRootView();
        }

        @Override
        public void onItemClicked(ListView list, View view, int position, long shiftFlags) {
            // 170 ms on Lollipop and later, no delay on earlier versions.
            int delay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? 170
                    : 0;
            EventCenter.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The refresh runnable is only created, never run.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            RecentsSection.this.onRefresh();
                        }
                    };
                }
            }, delay);
        }

        @Override
        public boolean onItemLongClicked(ListView enclosed, View page, int roll, long shiftFlags) {
            return true;
        }

        @Override
        public void onAnimEnd(boolean animated) {
            // Each time the list finishes animating, the content is refreshed again.
            RecentsSection.this.refreshContent(true);
        }
    }
}
