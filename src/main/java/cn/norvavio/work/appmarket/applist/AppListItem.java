/*
 * Wraps one app-list entry as either a built-in entry (InnerAppInfo, with string and drawable
 * resources) or a server-described app (AppInfo), with isInner telling which field is set and the
 * other left null. The getters hide that split, so the adapter can get title, icon, rank and cache
 * key for either kind. openItem launches an outer app's H5 page: it checks the network and URL,
 * then opens it in WebAppActivity. For versions containing "wpsplus" it first obtains a
 * third-party token per app, cached in the session, and redirects with a login.
 */
package cn.norvavio.work.appmarket.applist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.SecurityApi;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalDealErrorType;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.util.LoginRedirectUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.webview.WebAppActivity;
import cn.norvavio.work.base.webview.WebHtmlActivity;
import cn.norvavio.work.baseshare.service.appmarket.AppContType;

import org.json.JSONObject;

public class AppListItem {
    final AppInfo outerItem;
    final InnerAppInfo innerItem;
    public final boolean isInner;
    public final String cacheKey;

    public AppListItem(InnerAppInfo innerItem) {
        this.innerItem = innerItem;
        isInner = true;
        outerItem = null;
        // Keys are prefixed by kind so an inner and an outer app with the same id do not collide;
        // an inner entry with an empty appId gets a null key.
        cacheKey = !TextUtils.isEmpty(innerItem.appId) ? "inner_" + innerItem.appId : null;
    }

    public AppListItem(AppInfo outerItem) {
        this.outerItem = outerItem;
        isInner = false;
        innerItem = null;
        cacheKey = "outer_" + this.outerItem.getAppId();
    }

    /**
     * Constant false, so for plain AppListItem instances the adapter never shows the bare red dot.
     */
    public boolean isHidden() {
        return false;
    }

    public String getUrl() {
        if (!isInner) {
            // Only outer apps of type 3 report a URL, taken from their H5 info; everything else
            // yields null.
            if (3 == outerItem.getAppType()) {
                return outerItem.getH5Info().getH5Url();
            }
        }
        return null;
    }

    public String getTitle() {
        return isInner ? BaseApplication.getInstance().getResources().getString(innerItem.nameRes) : outerItem.getName();
    }

    public String getLogoUrl() {
        if (!isInner) {
            // Only outer apps of type 1 have a logo, read from their package info.
            if (1 == outerItem.getAppType()) {
                return outerItem.getPackageInfo().getIcon();
            }
        }
        return null;
    }

    public String getIconUrl() {
        return isInner ? null : outerItem.getIcon();
    }

    /**
     * For inner items this returns the icon drawable resource id, not the string appId; outer
     * items get -1.
     */
    public int getAppId() {
        return isInner ? innerItem.iconRes : -1;
    }

    public String getAppKey() {
        return isInner ? innerItem.appId : outerItem.getAppId();
    }

    /**
     * Inner items report type 0.
     */
    public int getType() {
        return null == outerItem ? 0 : outerItem.getAppType();
    }

    public AppContType getContType() {
        if (null != outerItem) {
            final String contType = outerItem.getContType();
            // Matches contType exactly against enum constant names, returning null when none
            // matches or for inner items.
            for (AppContType type : AppContType.values()) {
                if (type.name().equals(contType)) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Inner items rank 0; outer items use preShowType, and a rank of 1 keeps the adapter from
     * offering delete.
     */
    public int getRank() {
        return isInner ? 0 : outerItem.getPreShowType();
    }

    public static void openOuterItem(Context context, AppListItem item) {
        if (null != item.outerItem) {
            openItem(context, item.outerItem);
        }
    }

    public static void openItem(Context context, AppInfo appInfo) {
        // Apps without H5 info do nothing; without a network a toast is shown instead of opening,
        // and an empty URL also opens nothing.
        if (null != appInfo.getH5Info()) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_network_invalid);
                return;
            }
            final String url = appInfo.getH5Info().getH5Url();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (appInfo.getVersion().contains("wpsplus")) {
                authorizeAndOpen(context, appInfo);
            } else {
                WebAppActivity.start(context, url, appInfo.getName());
            }
        }
    }

    private static void authorizeAndOpen(final Context context, final AppInfo appInfo) {
        final Session session = SessionStorage.getSession();
        // Tokens are cached in the session's thirdTokenMap by appId, so a later open with a cached
        // token skips the fetch.
        final String token = (session.thirdTokenMap == null ? null : session.thirdTokenMap.get(appInfo.getAppId()));
        if (token != null) {
            LoginRedirectUtils.loginAndRedirect(context, token, appInfo.getH5Info().getH5Url(), appInfo.getName());
        } else {
            // Requests a new token with the user's session token; both failure callbacks fall back
            // to opening the page without a login.
            SecurityApi.fetchAppToken(session.token,
                    appInfo.getAppId(),
                    appInfo.getAppKey(),
                    appInfo.getVersion(),
                    3,
                    null,
                    new DefaultResponseCallback() {
                        @Override
                        public boolean shouldHandle(int i) {
                            return false;
                        }

                        @Override
                        public boolean shouldRetry() {
                            return false;
                        }

                        @Override
                        public void onServerError(int code, String msg) {
                            showAuthorizeErrorAndOpen(context, appInfo.getH5Info().getH5Url(), appInfo.getName());
                        }

                        @Override
                        public void onDealError(PortalDealErrorType portalDealErrorType) {
                            showAuthorizeErrorAndOpen(context, appInfo.getH5Info().getH5Url(), appInfo.getName());
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // The token is stored and the session saved before redirecting, so the
                            // next open finds it in thirdTokenMap; with no session only the
                            // loading dialog is dismissed.
                            String token = jsonObject.optString("token");
                            Session session = SessionStorage.getSession();
                            LoadingDialog.dismiss(context);
                            if (session != null) {
                                session.putThirdToken(appInfo.getAppId(), token);
                                SessionStorage.saveSession(session);
                                LoginRedirectUtils.loginAndRedirect(context, token, appInfo.getH5Info().getH5Url(), appInfo.getName());
                            }
                        }
                    });
        }
    }

    private static void showAuthorizeErrorAndOpen(final Context context, final String url, final String title) {
        // Posted to the main looper so the toast, the activity start and the dialog dismissal run
        // on the UI thread whatever thread delivers the error callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastRes(context, R.string.public_wpsplus_authorize_error);
                // Falls back to WebHtmlActivity rather than the WebAppActivity used for apps
                // outside the token path.
                WebHtmlActivity.start(context, url, title);
                LoadingDialog.dismiss(context);
            }
        });
    }
}
