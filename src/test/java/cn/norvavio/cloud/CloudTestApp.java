package cn.norvavio.cloud;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.addressbook.AddressBookTestSetup;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.BaseGlobals;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;

/**
 * The application of the cloud's tests (LifeEmmApp, the app's own, is not in the build yet), and
 * the sign-in that every test takes: the portal's with the start's set-up of the address book
 * and chat module, then the cloud client's part of it as the sign-in screen does it
 * (LoginActivity.loginDocAccount).
 */
public class CloudTestApp extends BaseApplication {

    @Override
    public void initComponents() {
        // as LifeEmmApp.initComponents does
        BaseGlobals.setAppContext(this);
    }

    public static Session signIn() throws Exception {
        // the portal, the address book and the chat module, as the app's start sets them up
        Session session = AddressBookTestSetup.signIn("alice", "alice123");
        SessionHolder.setSession(session);
        // the keys of an earlier test's sign-in (the preferences are one per process) go first, so
        // the wait below is for this sign-in's session
        YunPreferences.getInstance().clear();
        CompanySettingsUtils settings = CompanySettingsUtils.getInstance();
        CloudClient.saveCredentials(settings.getDocServerAccountUrl(), settings.getDocServerUrlMain());
        CloudClient.syncUserInfo();
        AppMarketTestApp.waitFor(() -> !YunPreferences.getInstance().isCredentialMissing());
        return session;
    }
}
