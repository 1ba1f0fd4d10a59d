package cn.norvavio.work;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.stub.backend.BackendServer;
import cn.norvavio.stub.backend.Seed;
import cn.norvavio.work.addressbook.ui.AddressBookSearchActivity;
import cn.norvavio.work.addressbook.ui.AddressBookSelectActivity;
import cn.norvavio.work.addressbook.ui.AddressUserDetailActivity;
import cn.norvavio.work.aidl.IAccountBinder;
import cn.norvavio.work.aidl.MessageBinderImpl;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contentprovider.cryptio.CryptIOClient;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.message.Message2;
import cn.norvavio.work.base.message.MessageUtils;
import cn.norvavio.work.authorize.WebAuthorizeActivity;
import cn.norvavio.work.base.webview.JsBridge;
import cn.norvavio.work.base.webview.WebHtmlActivity;
import cn.norvavio.work.base.webview.pub.PublicWebActivity;
import cn.norvavio.work.echat.widgets.markdown.MarkdownView;
import cn.norvavio.work.baseshare.service.ServiceManager;
import cn.norvavio.work.base.passcode.PasscodeManager;
import cn.norvavio.work.base.upgrade.UpgradeManager;
import cn.norvavio.work.base.upgrade.UpgradePrefs;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.passcode.PasscodeSetCodeActivity;
import cn.norvavio.work.base.passcode.PasscodeTurnOffActivity;
import cn.norvavio.work.base.passcode.PasscodeUnlockActivity;
import cn.norvavio.work.login.WebLoginView;
import cn.norvavio.work.serverconfig.ServerConfigSetActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base layer's jobs as the manifest's application runs them: the splash, sign-in on the
 * backend stand-in (the app pointed at it through its server setting), the main screen's tabs,
 * the Me tab, settings, the passcode lock, sign-out, open auth and the open service for other
 * apps, the in-app browser, upgrade, app-use records and the providers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void allowStorage() {
        // the user allows the storage permission that the app's screens ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void splashWithoutSessionOpensSignIn() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(start, LoginActivity.class).getComponent().getClassName());
    }

    @Test
    public void signInRefusesEmptyAndWrongPasswordThenOpensMain() {
        LoginActivity login = pointedLogin();
        click(login, R.id.login_in_button);
        assertEquals(login.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.user_name, "alice");
        type(login, R.id.password, "wrong");
        click(login, R.id.login_in_button);
        final String refused = login.getString(R.string.login_username_or_pwd_error);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SessionStorage.getSession());

        type(login, R.id.password, "alice123");
        click(login, R.id.login_in_button);
        next(login, MainActivity.class);
        assertEquals("Alice Wang", SessionStorage.getSession().userInfo.nickname);
    }

    @Test
    public void webLoginFlavourSignsInThroughTheAccountServersPage() throws Exception {
        signIn(); // an earlier session left the company settings, which name the account server
        SessionStorage.saveSession(null);
        RuntimeEnvironment.getApplication().getSharedPreferences("server_config", Context.MODE_PRIVATE).edit()
                .putString("flavor", "pub_release").commit(); // the build's flavour
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.scroll_layout).getVisibility());
        WebView page = (WebView) ((android.view.ViewGroup) login.findViewById(R.id.web_login_container)).getChildAt(0);
        assertEquals(backend.baseUrl() + "/yunaccount/cts/login", shadowOf(page).getLastLoadedUrl());

        // the page signs bob in on the server and hands the app his session through its bridge
        HttpURLConnection signIn = (HttpURLConnection) new URL(backend.baseUrl()
                + "/portal/login?account=bob&password=bob123").openConnection();
        String sid;
        try (InputStream in = signIn.getInputStream()) {
            sid = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        }
        ((WebLoginView.JsBridge) shadowOf(page).getJavascriptInterface("qing")).loginCallback(sid);
        next(login, MainActivity.class);
        assertEquals("1002", SessionStorage.getSession().userid);
        assertEquals("Bob Li", SessionStorage.getSession().userInfo.nickname);
    }

    @Test
    public void captchaIsAskedAfterThreeWrongPasswords() {
        LoginActivity login = pointedLogin();
        final View captcha = login.findViewById(R.id.verification_layout);
        type(login, R.id.user_name, "carol");
        for (int attempt = 1; attempt <= 3; attempt++) {
            assertEquals(View.GONE, captcha.getVisibility());
            type(login, R.id.password, "wrong" + attempt);
            ShadowToast.reset();
            click(login, R.id.login_in_button);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        waitFor(() -> captcha.getVisibility() == View.VISIBLE);
        type(login, R.id.password, "carol123");
        click(login, R.id.login_in_button);
        assertEquals(login.getString(R.string.login_captcha_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashWithStoredSessionOpensMain() {
        signIn();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        next(start, MainActivity.class);
        // the splash saves the session again once its own thread has the cloud token: waited for,
        // so that the save lands in this test and not in the next test's storage
        waitFor(() -> SessionStorage.getSession().thirdTokenMap != null);
    }

    @Test
    public void splashWithStoredSessionOfflineOpensMainAtOnce() {
        signIn();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens that the sign-in opened
        }
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void mainShowsFourTabsSearchAndNewChat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_message), ((TextView) tabs.getTabAt(0).getCustomView()
                .findViewById(R.id.tab_item_label)).getText().toString());

        click(main, R.id.toolbarSearchButton);
        next(main, AddressBookSearchActivity.class);
        click(main, R.id.toolbarMoreButton);
        next(main, AddressBookSelectActivity.class);
    }

    @Test
    public void messageTabIsHiddenWhenTheCompanyTurnsChatOff() {
        Seed.get().company.allowChat = false;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
            TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
            assertEquals(3, tabs.getTabCount());
            assertEquals(main.getString(R.string.tab_file_list), ((TextView) tabs.getTabAt(0).getCustomView()
                    .findViewById(R.id.tab_item_label)).getText().toString());
        } finally {
            Seed.get().company.allowChat = true;
            CompanySettingsUtils.getInstance().clear();
        }
    }

    @Test
    public void meTabShowsProfileAndOpensSettings() {
        Intent home = signIn();
        // the user's own card, whose detail from the server the app keeps
        Robolectric.buildActivity(AddressUserDetailActivity.class, AddressBookIntents.userDetailIntent(1001L)).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        final TextView name = (TextView) main.findViewById(R.id.user_center_name);
        final TextView serverName = (TextView) main.findViewById(R.id.user_center_email);
        waitFor(() -> "Alice Wang".equals(name.getText().toString()) && "alice".equals(serverName.getText().toString()));
        click(main, R.id.user_center_system_setting);
        next(main, SettingActivity.class);
    }

    @Test
    public void signOutReturnsToSignIn() {
        signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.logout);
        clickDialog(R.id.dialog_button_positive);
        next(settings, LoginActivity.class);
        assertNull(SessionStorage.getSession());
    }

    @Test
    public void settingsRecommendLinkAndUpdateCheck() {
        signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.recommend_friend_item);
        Activity recommend = Robolectric.buildActivity(RecommendFriendActivity.class,
                next(settings, RecommendFriendActivity.class)).setup().get();
        final View copy = recommend.findViewById(R.id.recommend_friend_copy_button);
        waitFor(copy::isEnabled);
        assertEquals(backend.baseUrl() + "/emm/download", copy.getTag());

        UpgradeManager.setCurrentVersion("1.4.4"); // a build of the server's latest version
        try {
            click(settings, R.id.app_update_check);
            final String none = settings.getString(R.string.upgrade_no_update);
            waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            UpgradeManager.setCurrentVersion(BuildConfig.VERSION_NAME);
        }
    }

    @Test
    public void updateCheckOffersTheServersVersionOverATwoDigitPatch() {
        signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        UpgradeManager.setCurrentVersion("1.3.10"); // older than the server's 1.4.4
        try {
            click(settings, R.id.app_update_check);
            waitFor(() -> !LoadingDialog.isShowing());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive) != null);
        } finally {
            UpgradeManager.setCurrentVersion(BuildConfig.VERSION_NAME);
        }
    }

    @Test
    public void openAuthSignsInAndHandsTheCallerTokenUserAndKey() {
        PackageInfo caller = new PackageInfo();
        caller.packageName = "com.example.partner";
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = caller.packageName;
        caller.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);
        pointedLogin();
        Bundle request = new Bundle();
        request.putString("app_id", "DemoNotesApk01");
        Intent intent = new Intent().putExtra("package", caller.packageName)
                .putExtra("className", "com.example.partner.AuthResultActivity").putExtra("auth_bundle", request);
        OpenAuthActivity auth = Robolectric.buildActivity(OpenAuthActivity.class, intent).setup().get();

        // no session: the sign-in screen first, as the app's caller asked
        Intent signIn = next(auth, LoginActivity.class);
        assertTrue(signIn.getBooleanExtra("from_auth", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        type(login, R.id.user_name, "alice");
        type(login, R.id.password, "alice123");
        click(login, R.id.login_in_button);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_OK, null);

        click(auth, R.id.auth_button);
        Bundle answer = next(auth, "com.example.partner.AuthResultActivity").getBundleExtra("oauth_result");
        assertEquals(SessionStorage.getSession().userid, answer.getString("userid"));
        // the app token, kept as the session's token for that app
        assertTrue(SessionStorage.isValidToken(answer.getString("access_token")));
        assertFalse(SessionStorage.getSession().token.equals(answer.getString("access_token")));
        assertTrue(answer.getString("key").length() > 0);

        // an app that the portal does not know is refused, and the screen closes
        request.putString("app_id", "unknown-app");
        OpenAuthActivity unknown = Robolectric.buildActivity(OpenAuthActivity.class,
                new Intent(intent).putExtra("auth_bundle", request)).setup().get();
        click(unknown, R.id.auth_button);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_layout) != null);
        ViewGroup message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_layout);
        assertEquals(unknown.getString(R.string.public_auth_app_id_invalid), ((TextView) message.getChildAt(0)).getText().toString());
        clickDialog(R.id.dialog_button_positive);
        assertTrue(unknown.isFinishing());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void openServiceAnswersOtherAppsAboutTheAccount() throws Exception {
        signIn();
        final String token = SessionStorage.getSession().token;
        Application app = RuntimeEnvironment.getApplication();
        // the client side binds and waits for the connection, off the main thread as other apps do
        final IAccountBinder[] account = new IAccountBinder[1];
        Thread client = new Thread(() -> account[0] = IAccountBinder.AccountBinderStub.asInterface(
                ServiceManager.getInstance(app).getService(ServiceManager.ID.ACCOUNT_SERVICE)));
        client.start();
        waitFor(() -> !client.isAlive());

        assertTrue(account[0].isSessionValid());
        assertEquals("1001", account[0].getUserId());
        assertEquals(0, account[0].checkSession(token, false));
        assertEquals(-1000, account[0].checkSession("not-a-session", true));
        assertTrue(account[0].fetchKey(token).getString("KEY").length() > 0);
    }

    @Test
    public void chatCountFromTheOpenServiceIsNotifiedInTheBackgroundUntilSignOut() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signIn()).setup();
        main.pause().stop(); // the user leaves the app
        Message2 chat = new Message2();
        chat.setExt("INNER_IM");
        chat.setBody("chat");
        chat.setType(2); // unread messages
        new MessageBinderImpl().sendMessage(SessionStorage.getSession().token, chat);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.notify_talk_title), shadowOf(shadowOf(notifications).getNotification(5))
                .getContentTitle().toString());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.logout);
        clickDialog(R.id.dialog_button_positive);
        next(settings, LoginActivity.class);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void browserSyncsTheSessionCookieAndBridgesSignInToAuthorize() {
        signIn();
        String token = SessionStorage.getSession().token;
        SettingActivity from = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String page = backend.baseUrl() + "/oa/index.html";
        WebHtmlActivity.start3(from, page, "OA");
        WebHtmlActivity html = Robolectric.buildActivity(WebHtmlActivity.class, next(from, WebHtmlActivity.class)).setup().get();
        WebView web = (WebView) html.findViewById(R.id.web_app_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(page).contains("wps_sid=" + token));

        // the page asks to sign the user in to its app through the bridge
        ((JsBridge) shadowOf(web).getJavascriptInterface("kmo")).login("app-7", "code-1");
        Intent authorize = next(html, WebAuthorizeActivity.class);
        assertEquals("app-7", authorize.getStringExtra("appId"));
        shadowOf(html).receiveResult(authorize, Activity.RESULT_OK,
                new Intent().putExtra("redirect_url", backend.baseUrl() + "/app-7").putExtra("token", "t1"));
        assertEquals(backend.baseUrl() + "/app-7?token=t1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void companyPageOfAChatLinkCarriesTheSessionCookie() {
        signIn();
        SettingActivity from = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String page = backend.baseUrl() + "/oa/news.html";
        // a link on the company's server in a markdown message
        new MarkdownView(from).urlClicked(page);
        Robolectric.buildActivity(PublicWebActivity.class, next(from, PublicWebActivity.class)).setup();
        assertTrue(CookieManager.getInstance().getCookie(page).contains("wps_sid=" + SessionStorage.getSession().token));
    }

    @Test
    public void appUseRecordsReachTheServerWhenTheMainScreenShows() throws Exception {
        Intent main = signIn();
        // as the app list records an app that the user opened
        MessageUtils.addInstallRecord("app-3", 1, 0);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // kept until the server has taken them
        waitFor(() -> PublicStorage.getInstance().getModelList(PublicPersistentKeys.APP_INSTALL_AND_REMOVE_KEY.name()).isEmpty());
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndDeletedWhenNotSignedAsThisApp() throws Exception {
        File apk = downloadOfferedVersion();
        downloadComplete();
        // the server's MD5, but the package is not signed as the installed app
        assertFalse(apk.exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void downloadedVersionSignedAsThisAppIsInstalled() throws Exception {
        File apk = downloadOfferedVersion();
        Signature signer = new Signature(new byte[]{4, 5, 6});
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID).signatures = new Signature[]{signer};
        PackageInfo archive = new PackageInfo();
        archive.packageName = BuildConfig.APPLICATION_ID;
        archive.signatures = new Signature[]{signer};
        packages.setPackageArchiveInfo(apk.getPath(), archive);
        try {
            downloadComplete();
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(apk.exists());
        } finally {
            newProcessKeepsNoUpgrade();
        }
    }

    /**
     * Drops the upgrade manager that an earlier test's application left in this JVM (a new process
     * has none; it holds that application's folders).
     */
    private static void newProcessKeepsNoUpgrade() throws ReflectiveOperationException {
        Field manager = UpgradeManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Takes the version that Settings offers, downloaded as the system's downloads service does. */
    private File downloadOfferedVersion() throws Exception {
        newProcessKeepsNoUpgrade();
        signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // an earlier download: the system numbers them from 1, the shadow from 0 (which the app takes for none)
        ((DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(backend.baseUrl())));
        click(settings, R.id.app_update_check);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive) != null);
        clickDialog(R.id.dialog_button_positive);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(UpgradePrefs.getDownloadId()));
        assertEquals(backend.baseUrl() + "/download/work-1.4.4.apk", request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        return apk;
    }

    /** The downloads service tells the app that its download has finished. */
    private static void downloadComplete() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, UpgradePrefs.getDownloadId()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void providersGiveOtherAppsTheServersAndTheSecurityKeyUntilSignOut() {
        signIn();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor servers = resolver.query(Uri.parse("content://cn.norvavio.work.serverprovider"), null, null, null, null)) {
            assertTrue(servers.moveToFirst());
            assertEquals(backend.baseUrl(), servers.getString(servers.getColumnIndexOrThrow("portal_server")));
            assertEquals(backend.baseUrl() + "/yun", servers.getString(servers.getColumnIndexOrThrow("drive_host")));
        }
        // the key that sign-in fetched, kept by the CryptIO provider
        waitFor(() -> CryptIOClient.getSecurityKey() != null);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.logout);
        clickDialog(R.id.dialog_button_positive);
        waitFor(() -> CryptIOClient.getSecurityKey() == null);
    }

    @Test
    public void passcodeSetLocksOnReturnRefusesWrongCodeAndTurnsOff() {
        signIn();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        click(settings, R.id.setting);
        controller.pause();
        Activity set = Robolectric.buildActivity(PasscodeSetCodeActivity.class,
                next(settings, PasscodeSetCodeActivity.class)).setup().get();
        digits(set, "1234");
        digits(set, "1234");
        assertTrue(PasscodeManager.hasPasscode());
        assertTrue(set.isFinishing());
        controller.resume();

        // the user leaves the app and comes back later
        controller.pause().stop();
        later();
        controller.restart().resume();
        Activity lock = Robolectric.buildActivity(PasscodeUnlockActivity.class,
                next(settings, PasscodeUnlockActivity.class)).setup().get();
        digits(lock, "9999");
        assertEquals(lock.getString(R.string.public_checkPasswdFaild),
                ((TextView) lock.findViewById(R.id.passcode_hint_text)).getText().toString());
        assertFalse(lock.isFinishing());
        digits(lock, "1234");
        assertTrue(lock.isFinishing());

        later(); // the switch takes no second tap within 500 ms
        click(settings, R.id.setting);
        Activity off = Robolectric.buildActivity(PasscodeTurnOffActivity.class,
                next(settings, PasscodeTurnOffActivity.class)).setup().get();
        digits(off, "1234");
        assertFalse(PasscodeManager.hasPasscode());
    }

    /** Lets 600 ms pass (the screens read the wall clock). */
    private static void later() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void digits(Activity keypad, String code) {
        for (char digit : code.toCharArray()) {
            click(keypad, keypad.getResources().getIdentifier("home_number_" + digit, "id", keypad.getPackageName()));
        }
    }

    /** The sign-in screen after five taps on its logo set the stand-in as the server. */
    private LoginActivity pointedLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            click(login, R.id.login_logo);
        }
        Activity set = Robolectric.buildActivity(ServerConfigSetActivity.class,
                next(login, ServerConfigSetActivity.class)).setup().get();
        type(set, R.id.ip_edit, "127.0.0.1");
        type(set, R.id.port_edit, String.valueOf(backend.port()));
        click(set, R.id.save_button);
        clickDialog(android.R.id.button1);
        assertTrue(set.isFinishing());
        return login;
    }

    /** Signs alice in through the sign-in screen; returns the intent that opens the main screen. */
    private Intent signIn() {
        LoginActivity login = pointedLogin();
        type(login, R.id.user_name, "alice");
        type(login, R.id.password, "alice123");
        click(login, R.id.login_in_button);
        return next(login, MainActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts one of the class (skipping others) and returns its intent. */
    private static Intent next(Activity from, Class<? extends Activity> type) {
        return next(from, type.getName());
    }

    /** The same by class name (an implicit intent resolved, another app's by its component). */
    private static Intent next(Activity from, String className) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                ResolveInfo target = from.getPackageManager().resolveActivity(intent, 0);
                String name = target != null ? target.activityInfo.name
                        : intent.getComponent() != null ? intent.getComponent().getClassName() : null;
                if (className.equals(name)) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (requests run on other threads). */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
