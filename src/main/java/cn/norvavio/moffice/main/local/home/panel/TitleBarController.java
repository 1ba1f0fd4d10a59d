/*
 * Binds the home title bar views from the page root and wires the search, more and avatar buttons.
 * Each refreshTitleBar starts an AvatarLoadTask, whose result sets hasMoreItems, and re-applies
 * the theme. When hasMoreItems is true, tapping "more" shows the popup and then refreshes the
 * title bar. bindViews must run before refreshTitleBar or updateAvatarVisibility, since both use
 * fields that bindViews sets.
 */
package cn.norvavio.moffice.main.local.home.panel;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.ToastHelper;
import cn.norvavio.moffice.other.async.BackgroundTask;
import cn.norvavio.work.base.contacts.common.widgets.RoundImageView;
import cn.norvavio.moffice.res.R;

public class TitleBarController {
    private View titleBarView;
    private ImageView moreButton;
    private Activity activity;
    private boolean hasMoreItems;
    private BackgroundTask<Void, Void, Boolean> loadTask;
    private View avatarContainer;
    private RoundImageView avatarView;
    private View redDotView;

    public void refreshTitleBar() {
        if (this.loadTask != null && this.loadTask.isRunning()) {
            this.loadTask.isCancelled();
        }
        this.loadTask = new AvatarLoadTask();
        this.loadTask.execute();
        // Applies the theme to titleBarView, which only bindViews sets.
        ThemeManager.applyTheme(this.activity, this.titleBarView);
    }

    public void bindViews(Activity activity, View root) {
        this.activity = activity;

        // The cast requires the title bar element in the layout to be a LinearLayout; anything
        // else throws ClassCastException.
        this.titleBarView = (LinearLayout) root.findViewById(R.id.phone_home_activity_titlebar);
        // Status bar padding is applied once, when the views are bound.
        StatusBarHelper.applyStatusBarPadding(this.titleBarView);

        this.avatarContainer = this.titleBarView.findViewById(R.id.home_my_roaming_userinfo_pic_layout);
        this.avatarView = (RoundImageView) this.titleBarView.findViewById(R.id.home_my_roaming_userinfo_pic);
        this.redDotView = this.titleBarView.findViewById(R.id.home_my_roaming_userinfo_red_icon);
        this.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {}
        });

        View searchBtn = root.findViewById(R.id.image_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                ActivityLauncher.startAllDocuments(TitleBarController.this.activity, true);
            }
        });
        // A long press on search shows its label as a toast.
        ToastHelper.attachLongClickToast(searchBtn, this.activity.getString(R.string.documentmanager_history_record_search));

        this.moreButton = (ImageView) root.findViewById(R.id.image_more);
        // In the foreground the more button is hidden, but its click listener is still attached
        // below.
        if (OfficeApplication.getInstanceFromBase().isForeground())
            this.moreButton.setVisibility(View.GONE);
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                MorePopupMenu.showMorePopup(TitleBarController.this.activity, clickedView);
                // hasMoreItems is set only by AvatarLoadTask, whose doInBackground returns false,
                // so with the task as shown this branch is not taken.
                if (TitleBarController.this.hasMoreItems) {
                    TitleBarController.this.refreshTitleBar();
                }
                StatBroadcaster.sendEvent("public_home_top_more");
            }
        });
    }

    /**
     * Hidden in the foreground, and also when the "home_avatar" params are missing, have a nonzero
     * result or a status other than exactly "on". In the remaining case the visibility is left as
     * it was; this method never makes the avatar visible.
     */
    public void updateAvatarVisibility() {
        if (OfficeApplication.getInstanceFromBase().isForeground()) {
            this.avatarContainer.setVisibility(View.GONE);
        } else {
            ServerParamsUtil.Params params = ServerParamsUtil.getParams("home_avatar");
            if (params == null || params.result != 0 || !"on".equals(params.status)) {
                this.avatarContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Its result is copied into hasMoreItems only if the task was not cancelled.
     */
    private class AvatarLoadTask extends BackgroundTask<Void, Void, Boolean> {
        AvatarLoadTask() {}

        @Override
        protected Boolean doInBackground(Void... params) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                TitleBarController.this.hasMoreItems = result;
            }
        }
    }
}
