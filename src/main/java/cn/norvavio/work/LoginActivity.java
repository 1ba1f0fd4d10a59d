/*
 * Runs the sign-in screen. It gathers an account, a password and an optional captcha, or takes a
 * token from an embedded web login, and hands them to a background LoginTask. That task trades
 * them for a Session, loads company settings, fetches the server user record and a security key,
 * then saves the session. The task registers a one-shot IM session listener, and that listener
 * opens the main screen. Server error codes decide which field gets focus and whether the captcha
 * row appears, using a persisted failure counter. onResume also handles auto-login extras
 * decrypted with a configured key, and skips the form when a stored session and access token
 * exist. The pendingMainLaunch flag makes onResume or onStop finish this activity once the main
 * screen has been started.
 */
package cn.norvavio.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.addressbook.AddressbookEngine;
import cn.norvavio.work.appmarket.store.StoreCache;
import cn.norvavio.work.base.AccountApi;
import cn.norvavio.work.base.BaseGlobals;
import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.SecurityApi;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.PermissionUtil.WorkBroadcast;
import cn.norvavio.work.base.appcache.AppCache;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.session.IMSessionListener;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.contacts.session.SessionListenerRegistry;
import cn.norvavio.work.base.crypto.CharKeyCipher;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.data.UserInfo;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.datastorage.common.UserStorage;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.exit.ExitHelper;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.base.util.KeyboardUtils;
import cn.norvavio.work.base.util.LauncherUtil;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.base.util.SoftKeyboardAssist;
import cn.norvavio.work.base.util.StatusBarUtils;
import cn.norvavio.work.baseshare.emm.EmmLauncher;
import cn.norvavio.work.echat.EChatEventSetup;
import cn.norvavio.work.login.WebLoginApi;
import cn.norvavio.work.login.WebLoginView;
import cn.norvavio.work.serverconfig.ServerConfigSetActivity;
import cn.norvavio.work.vpn.VpnManager;

import io.rong.imkit.utils.BitmapUtil;
import io.rong.imkit.widget.AsyncImageViewNew;

import java.io.IOException;

import okhttp3.Call;
import cn.norvavio.work.base.util.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebLoginView.LoginCallback so that the web login view can pass its token back through
 * onTokenReceived.
 */
public class LoginActivity extends BasePasscodeActivity implements WebLoginView.LoginCallback {
    private EditText userNameInput;
    private EditText passwordInput;
    private Button loginButton;
    private RelativeLayout verificationLayout;
    private EditText verificationCodeInput;
    private AsyncImageViewNew verificationCodeView;
    private TextView appNameHint;

    private SoftKeyboardAssist keyboardWatcher;
    private ScrollView scrollLayout;
    private View loginLogo;

    /**
     * Selects the field that focusField restores: 0 is the user name, 1 the password, 2 the
     * captcha. The touch listeners set it, and so do the server error branches, so focus returns
     * to the right field after the keyboard opens or closes.
     */
    private int focusIndex = 0;

    private WebLoginView loginManager;

    private boolean fromAuth;
    private boolean pendingMainLaunch;  // 标志是否等待IM session，跳转main activity

    /**
     * Counts down taps on the logo, and the server configuration screen opens when it reaches
     * zero.
     */
    private int serverConfigTapCount = 5;
    /**
     * Each tap that does not reach zero removes this reset and posts it again 1000 ms later, so
     * all five taps must come within a second of each other. For example, taps at 0, 0.5, 0.9, 1.3
     * and 1.7 s count 4, 3, 2, 1, 0 and open the screen, but a 1.2 s pause restores the count to
     * 5.
     */
    private Runnable resetTapCountTask = new Runnable() {
        @Override
        public void run() {
            serverConfigTapCount = 5;
        }
    };
    /**
     * Holds the captcha= part of the Set-Cookie header from the latest captcha request;
     * submitLogin passes it as the captcha token so the server can match the typed code to the
     * image it sent.
     */
    private String captchaCookie;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Blocking network call, made from LoginTask.doInBackground. Each failed lookup shows a
     * server-error toast and recurses with retryCount + 1. The call with retryCount 3 gives up
     * after failing, so at most four requests are made (counts 0 to 3) before null is returned.
     */
    private ServerUser fetchServerUser(int retryCount, Session session) {
        UserResult userResult = AddressBookRepository.getInstance().getService().searchUser(
                Long.parseLong(session.userid), session.token);
        if (userResult != null && userResult.isSuccess()
                && userResult.getUser() != null) {
            return userResult.getUser();
        } else {
            toast(R.string.public_server_error);
            if (retryCount > 2) {
                return null;
            } else {
                return fetchServerUser(retryCount + 1, session);
            }
        }
    }

    private ServerUser getServerUser(Session session) {
        return fetchServerUser(0, session);
    }

    private void initAppNameHint() {
        appNameHint = (TextView) findViewById(R.id.app_name_hint);
        appNameHint.setText(ChannelUtils.getAppName());
    }

    /**
     * Used by the auto-login path in onResume. It makes the same empty checks as submitLogin but
     * none for the captcha, and it starts LoginTask with no captcha or captcha token. When
     * offline, the dialog's runnable retries this call with the same arguments.
     */
    private void attemptLogin(final String account, final String password) {
        if (TextUtils.isEmpty(account)) {
            if (ChannelUtils.isCustomizedChannel()) {
                toast(R.string.login_csair_username_empty);
            } else {
                toast(R.string.login_username_empty);
            }
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast(R.string.login_password_empty);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showDialogAndRun(this, new Runnable() {
                @Override
                public void run() {
                    attemptLogin(account, password);
                }
            });
            return;
        }

        new LoginTask(account, password, null, null).execute();
    }

    /**
     * Runs one login attempt, either from a web-login token or from the form's credentials,
     * depending on the constructor used. The session, userInfo and appKey fields are filled by
     * callbacks during doInBackground. The returned key, or null, goes to onLoginResult on the
     * main thread.
     */
    private class LoginTask extends AsyncTask<Void, Void, String> {

        private String account;
        private String password;
        private String captcha;
        private String captchaToken;
        private String loginToken;
        private String appKey = null;
        private Session session = null;
        private UserInfo userInfo = null;
        private cn.norvavio.work.serverconfig.ServerConfig serverConfig = null;

        public LoginTask(String loginToken) {
            this.loginToken = loginToken;
        }

        public LoginTask(String account, String password, String captcha, String captchaToken) {
            this.account = account;
            this.password = password;
            this.captcha = captcha;
            this.captchaToken = captchaToken;
        }

        @Override
        protected String doInBackground(Void... params) {

            // onServerError maps status codes to a message, a focus target and captcha visibility.
            // onSuccess builds and publishes the session, and both paths keep the persisted
            // failure counter up to date.
            DefaultResponseCallback callback = new DefaultResponseCallback() {
                @Override
                public void onServerError(int statusCode, String serverMsg) {
                    // The counter is raised before the switch, so errorCount in each branch
                    // includes this failure. For example, the third wrong password in a row gives
                    // 3, and the captcha is then required.
                    int errorCount = UserStorage.getInstance().getInt(PublicPersistentKeys.KEY_LOGIN_RORROR_COUNT, 0);
                    ++errorCount;
                    UserStorage.getInstance().putInt(PublicPersistentKeys.KEY_LOGIN_RORROR_COUNT, errorCount);
                    switch (statusCode) {
                        // Shows the server's own message, then falls through to the -1012
                        // handling.
                        case -1011:
                            toast(serverMsg);
                            // falls through to the captcha handling
                        case -1012:
                            // The captcha-error toast only appears when a captcha was already on
                            // screen. Either way focus moves to the captcha field and a new image
                            // is requested.
                            if (verificationLayout.getVisibility() == View.VISIBLE) {
                                toast(R.string.login_captcha_error);
                            }
                            focusIndex = 2;
                            refocusField();
                            setCaptchaVisible(true);
                            break;
                        // A -1004 code puts focus on the password, while -1002 below puts it on
                        // the user name. Both ask for a captcha from the third failure in a row.
                        case -1004:
                            if (ChannelUtils.isCustomizedChannel()) {
                                toast(R.string.login_csair_username_or_pwd_error);
                            } else {
                                toast(R.string.login_username_or_pwd_error);
                            }
                            focusIndex = 1;
                            refocusField();
                            setCaptchaVisible(errorCount >= 3);
                            break;
                        case -1002:
                            if (ChannelUtils.isCustomizedChannel()) {
                                toast(R.string.login_csair_username_or_pwd_error);
                            } else {
                                toast(R.string.login_username_or_pwd_error);
                            }
                            focusIndex = 0;
                            refocusField();
                            setCaptchaVisible(errorCount >= 3);
                            break;
                        default:

                            // Codes that are not listed show bad-credential text when VpnManager
                            // is supported, and a generic server error otherwise. Focus stays
                            // where it was.
                            if (VpnManager.isSupported()) {//显示用户名密码错误
                                if (ChannelUtils.isCustomizedChannel()) {
                                    toast(R.string.login_csair_username_or_pwd_error);
                                } else {
                                    toast(R.string.login_username_or_pwd_error);

                                }
                            } else {//server error
                                toast(R.string.public_server_error);
                            }

                            setCaptchaVisible(errorCount >= 3);
                            break;
                    }
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.d("LoginActivity", "loginsync" + System.currentTimeMillis());
                    // The session is built with the web-login flag and stored in SessionHolder
                    // before the address book SDK is initialised.
                    session = Session.fromJsonWithSid(jsonObject, loginManager.isWebLoginEnabled());
                    SessionHolder.setSession(session);
                    AddressbookEngine.getInstance().initSdk();
                    if (loginManager.isWebLoginEnabled()) {
                        // Web logins only bump the LOGIN_SUCCESS counter. Form logins store the
                        // account encrypted, and onCreate uses it to prefill the user name next
                        // time.
                        WebLoginApi.incrementCounter(PublicPersistentKeys.LOGIN_SUCCESS);
                    } else {
                        UserStorage.getInstance().putEncryptedString(PublicPersistentKeys.KEY_LAST_LOGIN_NAME, account);
                    }
                    // Resetting the counter starts the captcha thresholds over: three for the
                    // error branches and more than three in onCreate.
                    UserStorage.getInstance().putInt(PublicPersistentKeys.KEY_LOGIN_RORROR_COUNT, 0);
                }

                @Override
                public boolean shouldHandle(int requestCode) {
                    // Answers true for every request code except -1012.
                    return requestCode != -1012;
                }

                @Override
                public void onComplete() {
                    // In web-login mode, submitLogin shows the web view again, which onPreExecute
                    // had hidden.
                    submitLogin();
                }
            };


            // Web mode exchanges the token received from WebLoginView. Form mode sends the
            // account, the password, the typed captcha and the captcha cookie.
            if (loginManager.isWebLoginEnabled()) {
                WebLoginApi webLoginApi = new WebLoginApi();
                webLoginApi.exchangeSession(loginToken, callback);
            } else {
                AccountApi.loginWithOptionalCaptcha(this.account, this.password, this.captcha, captchaToken, callback);
            }

            // The session is still null here unless onSuccess has run by this point. A null result
            // makes onLoginResult only dismiss the loading dialog.
            if (session == null) {
                // login failed
                Log.e("LoginActivity", "has null session!!!");
                return null;
            }
            // A false result from loginDocAccount ends the attempt before any user data is
            // fetched.
            if (!loginDocAccount(session.token)) {
                Log.e("LoginActivity", "has null serverConfig!!!");
                return null;
            }

            // getServerUser may issue up to four requests before returning null.
            userInfo = UserInfo.fromServerUser(getServerUser(session));
            if (userInfo == null) {
                return null;
            }
            session.setUserInfo(userInfo);

            // On success appKey becomes the "key" value, and this method returns it. optString
            // gives "" when the key is missing, and onLoginResult treats "" as a failed login.
            SecurityApi.fetchSecurityKeySilently(session.token, new DefaultResponseCallback() {
                @Override
                public void onServerError(int statusCode, String serverMsg) {
                    toast(R.string.public_server_error);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    appKey = jsonObject.optString("key");
                }

                @Override
                public void onComplete() {
                    submitLogin();
                }
            });
            // login success
            SessionStorage.saveSession(session);
            // Runs after the new session has been saved. The address book engine is logged out for
            // this user id, and the app cache is emptied and reloaded.
            AddressbookEngine.getInstance().logout(session.userid);
            AppCache.clear();
            AppCache.reload();
            return appKey;
        }

        @Override
        protected void onPreExecute() {
            // Web mode hides the web view. Form mode shows the loading dialog, which
            // onLoginResult, onResume or onStop dismisses later.
            if (loginManager.isWebLoginEnabled()) {
                loginManager.hideWebView();
            } else {
                LoadingDialog.show(LoginActivity.this);
            }
        }

        @Override
        protected void onPostExecute(String appKey) {
            onLoginResult(appKey);
        }

        /**
         * An empty key only dismisses the dialog and leaves the form open for another try. With a
         * key, the boolean from SecureStorageHelper.encryptString decides the path. False
         * dismisses the dialog and finishes the activity. True registers the IM listener,
         * broadcasts the key, and then either redirects for EMM or returns a result to an auth
         * caller.
         */
        protected void onLoginResult(String appKey) {
            loginButton.setEnabled(true);
            if (!TextUtils.isEmpty(appKey)) {
                boolean canLogin = SecureStorageHelper.encryptString(appKey);
                if (canLogin) {
                    // The listener removes itself on its first onLogin, so it navigates only once.
                    // Setting pendingMainLaunch first lets onStop or onResume finish this activity
                    // after the main screen starts.
                    SessionListenerRegistry.getInstance().addIMSessionListener(new IMSessionListener() {
                        @Override
                        public void onLogout(boolean status) {
                        }

                        @Override
                        public void onLogin(boolean status) {
                            saveLastLoginAccount(account);
                            Log.d("LoginActivity", "onIMLogin" + System.currentTimeMillis());
                            pendingMainLaunch = true;
                            navigateToMain();
                            SessionListenerRegistry.getInstance().removeIMSessionListener(this);
                        }
                    });
                    WorkBroadcast.sendSecurityKey(appKey, true);

                    // An EMM launch goes to its requested target, and a from_auth launch returns
                    // RESULT_OK to its caller. Otherwise the loading dialog stays up until the IM
                    // login callback navigates.
                    if (EmmLauncher.isEmmIntent(getIntent())) {
                        LoadingDialog.dismiss(getBaseContext());
                        EmmLauncher.redirectToTarget(LoginActivity.this, getIntent());
                    } else if (fromAuth) {
                        setResult(RESULT_OK);
                        LoadingDialog.dismiss(getBaseContext());
                        LoginActivity.this.finish();
                    }
                } else {
                    LoadingDialog.dismiss(getBaseContext());
                    LoginActivity.this.finish();
                }
            } else {
                LoadingDialog.dismiss(getBaseContext());
            }
        }
    }


    /**
     * Called from network callbacks as well as the UI, so every view change is posted with
     * runOnUiThread. False clears and hides the captcha row. True fetches a new captcha image and
     * shows it, and a failed request leaves the row as it was.
     */
    private void setCaptchaVisible(boolean needCaptcha) {
        if (!needCaptcha) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    verificationCodeInput.setText("");
                    verificationLayout.setVisibility(View.GONE);
                }
            });
        } else {
            AccountApi.requestSigninCaptcha(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The cookie header is split on ';' and only a segment that starts with
                        // captcha= is kept. For example, "captcha=ab12; Path=/" gives
                        // captchaCookie "ab12".
                        String cookieStr = response.header("Set-Cookie");
                        if (!TextUtils.isEmpty(cookieStr)) {
                            String[] split = cookieStr.split(";");
                            if (split != null) {
                                for (String str : split) {
                                    if (str.startsWith("captcha=")) {
                                        captchaCookie = str.substring("captcha=".length());
                                    }
                                }
                            }
                        }

                        // The body is JSON whose "captcha" field holds a base64 image. A missing
                        // field or bad JSON only prints a stack trace, and the row is not updated.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        final Bitmap captchaBitmap = BitmapUtil.getBitmapFromBase64(jsonObject.getString("captcha"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verificationCodeInput.setText("");
                                verificationCodeView.setImageBitmap(captchaBitmap);
                                verificationLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing in web-login mode. Each case clears focus from the other two fields and makes
     * the chosen one focusable in touch mode before requesting focus. Values other than 0, 1 and 2
     * change nothing.
     */
    private void focusField() {
        if (loginManager.isWebLoginEnabled()) {
            return;
        }
        switch (focusIndex) {
            case 0:
                passwordInput.clearFocus();
                verificationCodeInput.clearFocus();
                userNameInput.setFocusable(true);
                userNameInput.setFocusableInTouchMode(true);
                userNameInput.requestFocus();
                break;
            case 1:
                userNameInput.clearFocus();
                verificationCodeInput.clearFocus();
                passwordInput.setFocusable(true);
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.requestFocus();
                break;
            case 2:
                userNameInput.clearFocus();
                passwordInput.clearFocus();
                verificationCodeInput.setFocusable(true);
                verificationCodeInput.setFocusableInTouchMode(true);
                verificationCodeInput.requestFocus();
                break;
        }
    }

    /**
     * Returns whatever loadSettings returns. In onSuccess, the document account is saved and synced
     * only when both the main URL and the account URL are non-empty.
     */
    private boolean loginDocAccount(String token) {
        return CompanySettingsUtils.getInstance().loadSettings(token, new CompanySettingsUtils.Callback() {

            @Override
            public void onSuccess() {
                // The address book's service again, now on the hosts of these settings.
                AddressbookEngine.getInstance().initSdk();
                // Posted to the main thread, unlike the other steps in this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EChatEventSetup.getInstance().refreshCloudFileInputProvider();
                    }
                });
                if (!TextUtils.isEmpty(CompanySettingsUtils.getInstance().getDocServerUrlMain())
                        && !TextUtils.isEmpty(CompanySettingsUtils.getInstance().getDocServerAccountUrl())) {
                    CloudClient.saveCredentials(
                            CompanySettingsUtils.getInstance().getDocServerAccountUrl(), CompanySettingsUtils.getInstance().getDocServerUrlMain());
                    CloudClient.syncUserInfo();
                } else {
                    Log.e("LoginActivity", "文档账号登录服务器或者服务器为空");
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    // 处理登录按钮事件
    private void submitLogin() {

        // In web-login mode the button only shows the web view, and the login then continues
        // through onTokenReceived.
        if (loginManager.isWebLoginEnabled()) {
            loginManager.showWebView();
            return;
        }

        // The fields are read null-safely. A captcha is required only while its row is visible.
        final String userName = userNameInput.getEditableText() == null ? null : userNameInput.getEditableText().toString();
        final String password = passwordInput.getText() == null ? null : passwordInput.getText().toString();
        final String captcha = verificationCodeInput.getText() == null ? null : verificationCodeInput.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            if (ChannelUtils.isCustomizedChannel()) {
                toast(R.string.login_csair_username_empty);
            } else {
                toast(R.string.login_username_empty);
            }
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast(R.string.login_password_empty);
            return;
        }
        if (verificationLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captcha)) {
            toast(R.string.login_captcha_empty);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showDialogAndRun(this, new Runnable() {
                @Override
                public void run() {
                    submitLogin();
                }
            });
            return;
        }
        // Passes the cookie from the last captcha fetch as the captcha token, or null if none was
        // fetched.
        new LoginTask(userName, password, captcha, captchaCookie).execute();
    }

    /**
     * Reloads the app store records only when a different, non-empty account was stored before.
     * For example, a stored "A" followed by a login as "B" triggers a reload, while a first login
     * with "" stored does not.
     */
    private void saveLastLoginAccount(String account) {
        String lastAccount =
                PublicStorage.getInstance().getEncryptedString(PublicPersistentKeys.LAST_LOGIN_ACCOUNT, "");
        if (!TextUtils.isEmpty(lastAccount) && !lastAccount.equals(account)) {
            StoreCache.getInstance().reloadAppRecords();
        }
        PublicStorage.getInstance().putEncryptedString(PublicPersistentKeys.LAST_LOGIN_ACCOUNT, account);
    }

    /**
     * Forwards the MESSAGE_INTENT_KEY flag from the intent that opened this screen, and targets
     * MainActivity by class name within this package.
     */
    private void navigateToMain() {
        Intent mainIntent = new Intent();
        mainIntent.putExtra("MESSAGE_INTENT_KEY", getIntent().getBooleanExtra("MESSAGE_INTENT_KEY", false));
        mainIntent.setPackage(getPackageName());
        mainIntent.setClassName(this, "cn.norvavio.work.MainActivity");
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        mUserExist = true;
        startActivity(mainIntent);
    }

    /**
     * Lets background callbacks such as onServerError restore focus, since focusField changes
     * views.
     */
    private void refocusField() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                focusField();
            }
        });
    }

    @Override
    public void onTokenReceived(String token) {
        new LoginTask(token).execute();
    }

    @Override
    public boolean isCheckSecurityKey() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result whose request code and result code are both 55 fills the user name and
        // password, from the "us" and "pd" extras.
        if (requestCode == 55 && resultCode == 55) {
            userNameInput.setText(data.getStringExtra("us"));
            passwordInput.setText(data.getStringExtra("pd"));
        }
    }

    @Override
    public void onBackPressed() {
        mUserExist = true;
        if (EmmLauncher.isEmmIntent(getIntent())) {
            EmmLauncher.cancelResult(this);
        }
        ExitHelper.startExitActivity();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedCheckPermission(false);
        // The content view must be set before any findViewById, and loginManager must exist before
        // isWebLoginEnabled is checked further down.
        setContentView(R.layout.activity_login);
        initAppNameHint();
        loginManager = new WebLoginView(this, this);

        userNameInput = (EditText) findViewById(R.id.user_name);
        if (ChannelUtils.isCustomizedChannel()) {
            userNameInput.setHint(R.string.login_csair_prompt_email);
        }
        userNameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusIndex = 0;
                return false;
            }
        });

        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusIndex = 1;
                return false;
            }
        });

        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);

        Intent intent = getIntent();
        if (intent != null) {
            fromAuth = intent.getBooleanExtra("from_auth", false);
        }

        // Prefills the account stored by the last successful form login, or "" if there is none.
        final String lastLoginWorkName = UserStorage.getInstance().getEncryptedString(PublicPersistentKeys.KEY_LAST_LOGIN_NAME, "");
        userNameInput.setText(lastLoginWorkName);

        loginButton = (Button) findViewById(R.id.login_in_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isInputMethodActive(LoginActivity.this)) {
                    KeyboardUtils.hideKeyboard(getCurrentFocus());
                }
                Log.d("LoginActivity", "attemptLogin" + System.currentTimeMillis());
                // Records when the login began, just before submitLogin runs.
                LifeEmmApp.getInstance().loginStartTime = System.currentTimeMillis();
                submitLogin();
            }
        });
        loginButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shows the configured server description for 5000 ms.
                ToastUtil.showToastText(v.getContext(), CompanySettingsUtils.getInstance().getServerDescription(), 5000);

                return true;
            }
        });

        // The keyboard watcher and the logo tap counter are set up only for the form login, so
        // keyboardWatcher stays null in web mode.
        if (!loginManager.isWebLoginEnabled()) {
            keyboardWatcher = SoftKeyboardAssist.attach(this, new SoftKeyboardAssist.KeyboardChangeListener() {
                @Override
                public void onKeyboardHidden() {
                    // Scrolls to the top when the keyboard hides and to the bottom when it shows,
                    // then restores focus to the field named by focusIndex.
                    scrollLayout.fullScroll(ScrollView.FOCUS_UP);
                    focusField();
                }

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    if (keyboardHeight > 0) {
                        scrollLayout.fullScroll(ScrollView.FOCUS_DOWN);
                        focusField();
                    }
                }
            });

            loginLogo = findViewById(R.id.login_logo);
            loginLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (--serverConfigTapCount == 0) {
                        startActivity(new Intent(v.getContext(), ServerConfigSetActivity.class));
                        resetTapCountTask.run();
                    } else {
                        EventBus2.getInstance().removeCallback(resetTapCountTask);
                        EventBus2.getInstance().postOnMainDelayed(resetTapCountTask, 1000L);
                    }
                }
            });
        }

        verificationLayout = (RelativeLayout) findViewById(R.id.verification_layout);
        verificationCodeInput = (EditText) findViewById(R.id.verification_code);
        verificationCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusIndex = 2;
                return false;
            }
        });
        verificationCodeView = (AsyncImageViewNew) findViewById(R.id.verification_code_view);
        verificationCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationCodeView.setImageResource(R.drawable.refresh_loading_progress_bar);
                setCaptchaVisible(true);
            }
        });
        // At startup a captcha needs more than three stored failures, while the error branches
        // need three or more. For example, a count of 3 starts with the row hidden and 4 starts
        // with a captcha loaded.
        int errorCount = UserStorage.getInstance().getInt(PublicPersistentKeys.KEY_LOGIN_RORROR_COUNT, 0);
        if (errorCount > 3) {
            setCaptchaVisible(true);
        } else {
            verificationLayout.setVisibility(View.GONE);
        }
        // Cancels every request still queued in RequestLoader2 before this screen is used.
        RequestLoader2.getInstance().cancelAll();
    }

    @Override
    protected void onDestroy() {
        // keyboardWatcher is null in web-login mode, which is why it is checked before detaching.
        if (keyboardWatcher != null) {
            keyboardWatcher.detach();
        }
        if (loginManager != null) {
            loginManager.destroyWebView();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after the main screen was started finishes this activity instead of showing
        // the form again.
        if (pendingMainLaunch) {
            pendingMainLaunch = false;
            LoadingDialog.dismiss(getBaseContext());
            finish();
            return;
        }

        String userName = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        String wpsId = getIntent().getStringExtra("appname");
        // Auto-login needs the username, password and appname extras and a configured auto-login
        // key. The key's characters become the CharKeyCipher key used to decrypt the account and
        // password.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(wpsId)) {
            String autoLoginKey = ServerConfig.getInstance().getAutoLoginKey();
            if (!TextUtils.isEmpty(autoLoginKey)) {

                char[] charBuffer = new char[autoLoginKey.length()];
                autoLoginKey.getChars(0, autoLoginKey.length(), charBuffer, 0);
                CharKeyCipher cipher = new CharKeyCipher(charBuffer);

                String loginName = cipher.decrypt(userName);
                // auto login
                boolean expired = SessionStorage.getSession() == null || !loginName.equals(SessionStorage.getSession().userInfo.loginAccount);
                loginManager.setBlocked(expired);
                if (expired) {
                    password = cipher.decrypt(password);
                    userNameInput.setText(loginName);
                    passwordInput.setText(password);
                    attemptLogin(loginName, password);
                    return;
                }
            }
        }

        // A stored session with an access token skips the form. An auth caller just gets
        // RESULT_OK. Otherwise the address book is reset and MainActivity is started with
        // pendingMainLaunch set, so onStop finishes this screen.
        if (SessionStorage.getSession() != null && !TextUtils.isEmpty(BaseGlobals.getAccessToken())) {
            if (fromAuth) {
                setResult(RESULT_OK);
                finish();
            } else {
                AddressbookEngine.getInstance().initSdk();
                AddressbookEngine.getInstance().clearCurrentUser();

                pendingMainLaunch = true;
                Intent mainIntent = new Intent();
                mainIntent.putExtra("MESSAGE_INTENT_KEY", getIntent().getBooleanExtra("MESSAGE_INTENT_KEY", false));
                mainIntent.setClass(getApplicationContext(), MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        } else {
            LauncherUtil.setAutoCompleteOnLongClick(this, loginButton);
        }
    }

    @Override
    protected void onStop() {
        // Finishes this screen once the main screen has covered it, and dismisses any loading
        // dialog that is still showing.
        super.onStop();

        if (pendingMainLaunch) {
            pendingMainLaunch = false;
            LoadingDialog.dismiss(getBaseContext());
            finish();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Goes through the compat delegate and then sets a white status bar. Every layout set on
        // this screen therefore gets the same status bar colour.
        getDelegate().setContentView(layoutResID);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
    }
}
