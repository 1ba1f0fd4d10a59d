/*
 * Fetches app beans from the portal for the current token, filtered either by content type or by
 * app id, and parses the reply's "appBeanList" field into a list of AppInfo. Both fetch methods
 * share the appBeans field. Each one clears it, posts through PortalRequest.postWithRetry, stores
 * the parsed list in onSuccess and runs the caller's Runnable from onComplete. Each method returns
 * the field as it stands when postWithRetry returns. One instance holds only one result, so
 * overlapping calls on the same instance write to the same field.
 */
package cn.norvavio.work.appmarket.common.appbean;

import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.baseshare.service.appmarket.AppContType;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppBeanApi {
    // the server is read on each request: it can be set again on the login screen while the app runs
    private static final String appBeanPath = "/portal/app-beans/get";
    /**
     * Last parsed list; null before the first success, and null again each time a new request
     * starts.
     */
    private List<AppInfo> appBeans = null;


    public List<AppInfo> fetchAppBeans(String token,  AppContType contType, final Runnable callback) {
        // Cleared first so that a request whose onSuccess never runs leaves null rather than the
        // previous call's list.
        appBeans = null;
        // The platform is always sent as "1", and a null contType is sent as an empty string
        // instead of being left out.
        new PortalRequest()
                .addParam("token", token)
                .addParam("platform", "1")
                .addParam("contType", contType == null ? "" : contType.name())
                .setUrl(CompanySettingsUtils.getInstance().getLoginServerUrl() + appBeanPath)
                .postWithRetry(new DefaultResponseCallback() {
                    @Override
                    public void onSuccess(final JSONObject data) {
                        // The anonymous TypeToken subclass carries the full ArrayList<AppInfo>
                        // generic type, so Gson builds AppInfo elements rather than generic maps.
                        appBeans = GsonUtil.fromJsonList(data.optString("appBeanList", ""), new TypeToken<ArrayList<AppInfo>>() {
                        });
                    }

                    @Override
                    public void onComplete() {
                        // The Runnable is optional; passing null skips the notification.
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
        return appBeans;
    }


    public List<AppInfo> fetchAppBeansByAppId(String token, String appId, final Runnable callback) {
        appBeans = null;
        // Same request as fetchAppBeans, except that it filters with "appid" instead of
        // "contType"; a null appId is sent as an empty string.
        new PortalRequest()
                .addParam("token", token)
                .addParam("platform", "1")
                .addParam("appid", appId == null ? "" : appId)
                .setUrl(CompanySettingsUtils.getInstance().getLoginServerUrl() + appBeanPath)
                .postWithRetry(new DefaultResponseCallback() {
                    @Override
                    public void onSuccess(final JSONObject data) {
                        appBeans = GsonUtil.fromJsonList(data.optString("appBeanList", ""), new TypeToken<ArrayList<AppInfo>>() {
                        });
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });

        return appBeans;
    }

}
