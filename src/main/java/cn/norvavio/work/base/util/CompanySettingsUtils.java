package cn.norvavio.work.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.setttings.CompanySettings;

import org.json.JSONObject;

import java.io.IOException;

/**
 * The login server set on this device (ServerConfigSetActivity) and the company settings that it
 * hands out after sign-in: the other servers' hosts and the features the company turned on.
 */
public class CompanySettingsUtils {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private static final String PREFS = "company_settings";
    private static final String KEY_LOGIN_SERVER = "login_server";
    private static final String KEY_SETTINGS = "settings";

    private static CompanySettingsUtils instance;

    private CompanySettings settings;

    public static synchronized CompanySettingsUtils getInstance() {
        if (instance == null) {
            instance = new CompanySettingsUtils();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * "http://host:port" of the login (portal) server; empty until it is set.
     */
    public String getLoginServerUrl() {
        return prefs().getString(KEY_LOGIN_SERVER, "");
    }

    /**
     * Stores the login server; a host without a scheme gets "http://".
     */
    public void setLoginServerUrl(String host, String port) {
        String url = host.contains("://") ? host : "http://" + host;
        prefs().edit().putString(KEY_LOGIN_SERVER, url + ":" + port).commit();
    }

    public String getServerDescription() {
        return getLoginServerUrl();
    }

    public static String getSettingsSummary() {
        CompanySettingsUtils utils = getInstance();
        CompanySettings s = utils.getSettings();
        return "Login: " + utils.getLoginServerUrl() + "\n"
                + "Account: " + s.getAccountServer() + "\n"
                + "Drive: " + s.getFileServer() + "\n"
                + "IM: " + s.getRongCloudNavHost() + "\n";
    }

    /**
     * The settings last loaded, from the cache when this process has loaded none; never null.
     */
    public CompanySettings getSettings() {
        CompanySettings cached = loadSettingsFromCache();
        return cached != null ? cached : new CompanySettings();
    }

    public CompanySettings loadSettingsFromCache() {
        if (settings == null) {
            String json = prefs().getString(KEY_SETTINGS, null);
            if (!TextUtils.isEmpty(json)) {
                settings = GsonUtil.getPlainGson().fromJson(json, CompanySettings.class);
            }
        }
        return settings;
    }

    /**
     * Fetches the settings for this session token on the calling thread; true when they came.
     */
    public boolean loadSettings(String token, Callback callback) {
        boolean loaded = false;
        try {
            String body = new PortalRequest().addParam("token", token)
                    .setUrl(getLoginServerUrl() + "/portal/company-settings/get").postForBody();
            JSONObject json = new JSONObject(body);
            if (json.optInt("errorCode", -1) == 0) {
                save(json.optJSONObject("settings"));
                loaded = true;
            }
        } catch (IOException | org.json.JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            if (loaded) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
        return loaded;
    }

    /**
     * Fetches the settings of the stored session in the background.
     */
    public void requestSettings(final Callback callback) {
        Session session = SessionStorage.getSession();
        if (session == null || TextUtils.isEmpty(session.token)) {
            callback.onFailure();
            return;
        }
        new PortalRequest().addParam("token", session.token)
                .setUrl(getLoginServerUrl() + "/portal/company-settings/get")
                .postAsync(new DefaultResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        save(response.optJSONObject("settings"));
                        callback.onSuccess();
                    }

                    @Override
                    public void onServerError(int errorCode, String msg) {
                        callback.onFailure();
                    }

                    @Override
                    public boolean shouldRetry() {
                        return false;
                    }
                });
    }

    public void loadSettings(Callback callback) {
        requestSettings(callback);
    }

    private void save(JSONObject json) {
        if (json == null) {
            return;
        }
        settings = GsonUtil.getPlainGson().fromJson(json.toString(), CompanySettings.class);
        prefs().edit().putString(KEY_SETTINGS, json.toString()).commit();
    }

    /**
     * Forgets the company settings (sign-out); the login server stays.
     */
    public void clear() {
        settings = null;
        prefs().edit().remove(KEY_SETTINGS).commit();
    }

    public String getPortalServerUrl() {
        return getLoginServerUrl();
    }

    public String getCloudServerUrl() {
        return getSettings().getContactHost();
    }

    public String getImServerUrl() {
        return getSettings().getRongCloudNavHost();
    }

    /** The IM app key. */
    public String getDocServerUrl() {
        return getSettings().getRongCloudAppKey();
    }

    public String getDocServerUrlMain() {
        return getSettings().getFileServer();
    }

    public String getDocServerAccountUrl() {
        return getSettings().getAccountServer();
    }

    /** The company's domain, which cookies are set for. */
    public String getSocketUrl() {
        return getSettings().getDomain();
    }

    public String getWebOfficeUrl() {
        return getSettings().getSecurityDocHost();
    }

    public String getShareOriginalUrl() {
        return getSettings().getShareLinkSrcPattern();
    }

    public String getShareReplaceUrl() {
        return getSettings().getShareLinkDesPattern();
    }

    /** Chat is on for the company. */
    public boolean isFeatureOne() {
        return getSettings().isAllowChat();
    }

    public boolean isMessageEnabled() {
        return isFeatureOne();
    }

    public boolean isImEnabled() {
        return isFeatureOne();
    }

    public boolean isMessagingEnabled() {
        return isFeatureOne();
    }

    public boolean isDiscussionEnabled() {
        return isFeatureOne();
    }

    public boolean isGroupChatEnabled() {
        return isFeatureOne();
    }

    public boolean isSendEnabled() {
        return isFeatureOne();
    }

    public boolean isSessionMode() {
        return isFeatureOne();
    }

    public boolean isUnreadNotifyEnabled() {
        return isFeatureOne();
    }

    /** The organisation structure is shown. */
    public boolean isStructureEnabled() {
        return getSettings().isAllowOrganization();
    }

    public boolean isFlagThree() {
        return isStructureEnabled();
    }

    public boolean isDepartmentSearchEnabled() {
        return isStructureEnabled();
    }

    public boolean isFileSearchEnabled() {
        return getSettings().isAllowYiqixie();
    }

    public boolean isScreenCaptureAllowed() {
        return getSettings().isAllowScreenshot();
    }

    /** Cloud files can be sent into a chat. */
    public boolean isCloudFileInputEnabled() {
        return getSettings().isAllowYiqixie();
    }

    /** Local files can be sent encrypted as security documents. */
    public boolean isLocalSecurityFileEnabled() {
        return getSettings().isAllowSecuritydoc();
    }
}
