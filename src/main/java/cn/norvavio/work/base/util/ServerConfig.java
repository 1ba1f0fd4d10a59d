package cn.norvavio.work.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.base.BaseApplication;

/**
 * The servers of this build beside the login server: the account server and the cloud host come
 * from the company settings; the build's flavour (which picks the web login), its app id in the
 * app store and the auto-login key are this device's "server_config" preferences.
 */
public class ServerConfig {

    private static final String PREFS = "server_config";

    private static ServerConfig instance;

    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Empty for the plain build, which signs in with the form. */
    public String getFlavor() {
        return prefs().getString("flavor", "");
    }

    public String getEmmAppId() {
        return prefs().getString("emm_app_id", BaseApplication.getInstance().getPackageName());
    }

    /** Empty when no key is set: auto-login from other apps is then off. */
    public String getAutoLoginKey() {
        return prefs().getString("auto_login_key", "");
    }

    /** The scheme of the login server. */
    public String getScheme() {
        String scheme = Uri.parse(getServerUrl()).getScheme();
        return TextUtils.isEmpty(scheme) ? "https" : scheme;
    }

    public String getAccountUrl() {
        return CompanySettingsUtils.getInstance().getDocServerAccountUrl();
    }

    /** The account server's web login page. */
    public String getCtsUrl() {
        return getAccountUrl() + "/cts/login";
    }

    public String getYunHost() {
        return CompanySettingsUtils.getInstance().getSettings().getYunHost();
    }

    public String getYunUrl() {
        String host = getYunHost();
        return host.contains("://") ? host : getScheme() + "://" + host;
    }

    public static String getServerUrl() {
        return CompanySettingsUtils.getInstance().getLoginServerUrl();
    }

    /** Requests go to the servers. */
    public static boolean isCloudEnabled() {
        return true;
    }

    /** Replies are cached on the device. */
    public static boolean isLocalEnabled() {
        return true;
    }
}
