/*
 * Builds and shows the home "more" drop-down menu. It inflates one layout, has each add helper
 * configure its own row inside that layout against the shared menu, and then shows the menu
 * anchored from the right. The red-dot row is driven entirely by the "reddot" server parameters
 * and their extras. DismissHandler is a lazily created shared holder that keeps one pending action
 * and an enabled flag. ExtraItemProvider lets a caller insert its own view and receive a way to
 * hide the menu.
 */
package cn.norvavio.moffice.main.local.home.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.main.local.home.HomeImageLoader;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.RoamingManager;
import cn.norvavio.moffice.other.common.MemberCenterConfig;
import cn.norvavio.moffice.other.contextmenu.OffsetPopupMenu;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.AdPolicy;

public class MorePopupMenu {
    public static void showMorePopup(final Activity activity, View anchor) {
        // Passes no provider, so addExtraItem adds nothing.
        showMorePopupWithExtra(activity, anchor, null);
    }

    public static void showMorePopupWithExtra(final Activity activity, View anchor, ExtraItemProvider extraProvider) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.home_more_popup, null);
        final OffsetPopupMenu menu = new OffsetPopupMenu(anchor, layout, true);

        // Each helper works on the same inflated layout. The extra item is inserted at index 0 of
        // the center container, ahead of whatever that container already holds.
        addAccountItem(menu, layout, activity);
        addSettingsItem(menu, layout, activity);
        addHelpItem(menu, layout, activity);
        addCloseItem(menu, layout, activity);
        addExtraItem(menu, layout, extraProvider);
        addFeedbackItem(menu, layout, activity);
        addRedDotItem(menu, layout, activity);
        addLogoutItem(menu, layout, activity);

        // The menu is shown before its dismiss listener is set, and that listener does nothing.
        menu.showAsDropDownFromRight(0, 0);
        menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {}
        });
    }

    /**
     * Only when member center is enabled: a logged-in user gets loginUrl appended to the label,
     * anyone else gets noLoginUrl, and the label is recoloured. If the urls object is null or the
     * chosen string is empty, the label is left unchanged. Example: logged in with an empty
     * loginUrl leaves the label as is even when noLoginUrl is set. The click listener is attached
     * in every case.
     */
    private static void addAccountItem(OffsetPopupMenu popupMenu, View parent, final Activity activity) {
        if (MemberCenterConfig.getInstance().isEnabled(activity)) {
            TextView textView = (TextView) parent.findViewById(R.id.me_text);
            MemberCenterConfig.MemberCenterUrls memberCenterUrls = MemberCenterConfig.getInstance().getMemberCenterInfo();
            if (RoamingManager.isLoggedIn()) {
                if (!(memberCenterUrls == null || TextUtils.isEmpty(memberCenterUrls.loginUrl))) {
                    textView.setTextColor(-702388);
                    textView.setText(textView.getText().toString().concat(memberCenterUrls.loginUrl));
                }
            } else if (!(memberCenterUrls == null || TextUtils.isEmpty(memberCenterUrls.noLoginUrl))) {
                textView.setTextColor(-702388);
                textView.setText(textView.getText().toString().concat(memberCenterUrls.noLoginUrl));
            }
        }

        View accountLayout = parent.findViewById(R.id.me_layout);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {}
        });
    }

    private static void addSettingsItem(OffsetPopupMenu popupMenu, View parent, final Activity activity) {}

    private static void addHelpItem(OffsetPopupMenu popupMenu, View parent, final Activity activity) {}

    private static void addFeedbackItem(OffsetPopupMenu popupMenu, View parent, final Activity activity) {}

    /**
     * The close icon is wired up and made visible only when the device supports it; otherwise it
     * keeps the visibility the layout gives it. A click hides the menu and then finishes the
     * activity.
     */
    private static void addCloseItem(final OffsetPopupMenu popupMenu, View parent, final Activity activity) {
        if (DeviceUtil.isCloseButtonSupported()) {
            View closeIcon = parent.findViewById(R.id.image_close);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    popupMenu.hide();
                    activity.finish();
                }
            });
            closeIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dismiss action is handed to the provider only when it actually returned a view. That
     * view must not already have a parent, because ViewGroup.addView throws IllegalStateException
     * for a child that is still attached elsewhere.
     */
    private static void addExtraItem(final OffsetPopupMenu popupMenu, View parent, ExtraItemProvider extraProvider) {
        if (extraProvider != null) {
            View extraView = extraProvider.getExtraView();
            if (extraView != null) {
                ViewGroup container = (ViewGroup) parent.findViewById(R.id.home_more_popup_center_layout);
                container.addView(extraView, 0);
                extraProvider.setDismissAction(new Runnable() {
                    @Override
                    public void run() {
                        popupMenu.hide();
                    }
                });
            }
        }
    }

    private static void addLogoutItem(OffsetPopupMenu popupMenu, View parent, final Activity activity) {}

    private static void addRedDotItem(OffsetPopupMenu popupMenu, View parent, final Activity activity) {
        View redDotLayout = parent.findViewById(R.id.reddot_layout);
        ImageView iconView = (ImageView) parent.findViewById(R.id.reddot_image);
        TextView nameView = (TextView) parent.findViewById(R.id.reddot_name);
        ServerParamsUtil.Params params = ServerParamsUtil.getParams("reddot");
        // Shown only when "reddot" params exist, result is 0, status is exactly "on" and the ad
        // policy allows it. Otherwise the row is hidden.
        if (params == null || params.result != 0 || !"on".equals(params.status) || !AdPolicy.isAdEnabled("reddot")) {
            redDotLayout.setVisibility(View.GONE);
            return;
        }
        String buttonName = null;
        String buttonLink = null;
        String buttonHeadline = null;
        String buttonIconUrl = "";
        String buttonTxtColor = "";
        // Keys are compared ignoring case and unknown keys are skipped. When a key repeats, the
        // last value wins: extras buttonName=A then BUTTONNAME=B give B.
        for (ServerParamsUtil.Extras extras : params.extras) {
            if ("buttonName".equalsIgnoreCase(extras.key)) {
                buttonName = extras.value;
            } else if ("url".equalsIgnoreCase(extras.key)) {
                buttonLink = extras.value;
            } else if ("headline".equalsIgnoreCase(extras.key)) {
                buttonHeadline = extras.value;
            } else if ("iconurl".equalsIgnoreCase(extras.key)) {
                buttonIconUrl = extras.value;
            } else if ("txtcolor".equalsIgnoreCase(extras.key)) {
                buttonTxtColor = extras.value;
            }
        }
        // Without a button name the row is hidden, even if a link, icon or colour was supplied.
        if (TextUtils.isEmpty(buttonName)) {
            redDotLayout.setVisibility(View.GONE);
            return;
        }
        redDotLayout.setVisibility(View.VISIBLE);
        nameView.setText(buttonName);
        if (!TextUtils.isEmpty(buttonTxtColor)) {
            // Fallback colour, used when Color.parseColor throws on the supplied string. The text
            // colour is touched only when some colour string was given.
            int color = -11316654;
            try {
                color = Color.parseColor(buttonTxtColor);
            } catch (Exception e) {}
            nameView.setTextColor(color);
        }
        // With no icon URL, the share drawable is set as the background. Otherwise the image
        // loader uses that same drawable as its fallback.
        if (TextUtils.isEmpty(buttonIconUrl)) {
            iconView.setBackgroundResource(R.drawable.phone_home_drawer_icon_share);
        } else {
            HomeImageLoader.displayImage(iconView, buttonIconUrl, R.drawable.phone_home_drawer_icon_share);
        }
        // A click listener is attached only when a link is present.
        if (!TextUtils.isEmpty(buttonLink)) {
            redDotLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {}
            });
        }
    }

    /**
     * A single shared instance, created on the first getInstance call without any locking, so
     * callers must use it from one thread.
     */
    public static class DismissHandler {
        private static DismissHandler instance;
        public boolean enabled = true;
        public Runnable pendingAction;

        private DismissHandler() {}

        public static DismissHandler getInstance() {
            if (instance == null) {
                instance = new DismissHandler();
            }
            return instance;
        }

        /**
         * Re-enables the handler and posts any pending action 100 ms later on a Handler bound to
         * the calling thread's Looper, so that thread must have one. The action is then cleared,
         * so each stored action is posted once.
         */
        public void runPendingAction() {
            this.enabled = true;
            if (this.pendingAction != null) {
                new Handler().postDelayed(this.pendingAction, 100);
            }
            this.pendingAction = null;
        }

        /**
         * Clears only the flag. Any pending action stays stored until runPendingAction.
         */
        public void disable() {
            this.enabled = false;
        }
    }

    /**
     * getExtraView may return null to add nothing. setDismissAction receives a runnable that hides
     * the menu.
     */
    public interface ExtraItemProvider {
        View getExtraView();

        void setDismissAction(Runnable runnable);
    }
}
