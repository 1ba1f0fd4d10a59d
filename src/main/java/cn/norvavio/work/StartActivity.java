/*
 * Start screen that decides whether the user goes to login or the main screen. After the passcode
 * gate (onResume when no passcode is set, otherwise unLock), checkEnvironment checks that secure
 * storage is ready and then routes through checkSessionAndLogin. That method sends users without a
 * stored session to login and offline users straight to main. Otherwise it checks an optional
 * encrypted username extra, starts cloud settings and a background third-party token fetch, and
 * either fetches the security key or goes on to navigation. navigateToMain waits for the IM
 * layer's onLogin before opening main, and loginFlowDone lets onResume and onStop finish this
 * activity once the next screen is launched.
 */
package cn.norvavio.work;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cryptio.exception.UnsupportedException;
import cn.norvavio.work.addressbook.AddressbookEngine;
import cn.norvavio.work.base.AccountApi;
import cn.norvavio.work.base.BaseGlobals;
import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.PermissionUtil.WorkBroadcast;
import cn.norvavio.work.base.SecurityApi;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.session.IMSessionListener;
import cn.norvavio.work.base.contacts.session.SessionListenerRegistry;
import cn.norvavio.work.base.crypto.CharKeyCipher;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalDealErrorType;
import cn.norvavio.work.base.passcode.PasscodeManager;
import cn.norvavio.work.base.setttings.CompanySettings;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.baseshare.emm.EmmLauncher;
import cn.norvavio.work.echat.EChatEventSetup;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.vpn.VpnManager;

import org.json.JSONObject;

public class StartActivity extends BasePasscodeActivity {

    /**
     * Main-looper handler for the delayed login and navigation steps; it is created at the end of
     * onCreate, so it stays null when onCreate returns early.
     */
    private Handler handler;
    /**
     * Session snapshot refreshed each time initSession runs and read by the background token
     * fetch; checkSessionAndLogin also has a local of the same name.
     */
    private Session session;
    /**
     * Set when login is launched or the IM login completes; onResume and onStop then finish this
     * activity.
     */
    private boolean loginFlowDone = false;
    /**
     * Reset in checkEnvironment; navigateToMain and startLoginDelayed measure elapsed splash time
     * from it.
     */
    private volatile long startTimeMillis;

    /**
     * Minimum time the start screen stays up before delayed navigation: if 50 ms have passed,
     * navigation is posted 150 ms later.
     */
    private long splashDurationMillis = 200L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher brings an existing task to the front, this new copy closes at once and
        // handler stays unset.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setNeedCheckPermission(false);
        // initSession returns true in every case, so the layout is always set.
        if (initSession()) {
            setContentView(R.layout.activity_start);
            TextView hint = (TextView) findViewById(R.id.hint);
            hint.setText(ChannelUtils.getAppName());
        }
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the next screen has been launched, returning here finishes this activity.
        if (!isFinishing() && loginFlowDone) {
            finish();
        }

        if (!PasscodeManager.hasPasscode()) {
            checkEnvironment();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing() && loginFlowDone) {
            finish();
        }
    }

    @Override
    protected void unLock() {
        checkEnvironment();
    }


    /**
     * If secure storage is not ready, the device is treated as unsupported and both exits of the
     * dialog end the process. Otherwise startTimeMillis is reset so splash padding counts from
     * here. checkSessionAndLogin runs exactly once either way, because needsLogin calls it itself
     * when it returns true.
     */
    private void checkEnvironment() {
        if (!SecureStorageHelper.cryptIoReady) {
            showUnsupportedDevice(this);
        } else {
            initSession();
            startTimeMillis = System.currentTimeMillis();
            if (!needsLogin()) {
                checkSessionAndLogin();
            }
        }
    }

    @Override
    public boolean isCheckSecurityKey() {
        return false;
    }

    /**
     * Ends the process immediately; both exits of the unsupported-device dialog use it.
     */
    private void exitApp() {
        System.exit(0);
        EventTracker.onProcessExit(android.os.Process.myPid());
    }

    /**
     * False only when a stored session, its token and the global access token are all present. In
     * every other case it runs checkSessionAndLogin before returning true, so callers act only on
     * false.
     */
    private boolean needsLogin() {
        boolean needsLogin;
        Session session = SessionStorage.getSession();
        if (session != null && !TextUtils.isEmpty(session.token) && !TextUtils.isEmpty(BaseGlobals.getAccessToken())) {
            needsLogin = false;
        } else {
            checkSessionAndLogin();
            needsLogin = true;
        }
        return needsLogin;
    }

    /**
     * Reloads the cached session field from storage and reads company settings from cache; it
     * always returns true.
     */
    private boolean initSession() {
        session = SessionStorage.getSession();
        if (session != null && !TextUtils.isEmpty(session.token) && TextUtils.isEmpty(BaseGlobals.getAccessToken())) {
        }
        CompanySettings companySettings = CompanySettingsUtils.getInstance().loadSettingsFromCache();
        if (companySettings != null && companySettings.isConfigIncomplete()) {
        }
        return true;
    }

    /**
     * Routing entry point. Records the app start time, then sends a missing session or token to
     * login, opens main with the stored session when offline, and otherwise continues the online
     * checks.
     */
    private void checkSessionAndLogin() {
        LifeEmmApp.getInstance().startTime = System.currentTimeMillis();

        Session session = SessionStorage.getSession();
        if (session == null || TextUtils.isEmpty(session.token)) {
            startLoginActivity();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            startMainActivity();
        } else {
            // 判断上一个登录用户的账号和传入的用户名是否一致
            String input = getIntent().getStringExtra("username");
            // A username extra is checked only when an auto-login key is configured: it is
            // decrypted with that key and must equal the stored login account, and a mismatch
            // sends the user to login instead of reusing the session.
            boolean loginUserError = false;
            if (!TextUtils.isEmpty(input)) {
                String key = ServerConfig.getInstance().getAutoLoginKey();
                if (!TextUtils.isEmpty(key)) {
                    char[] chars = new char[key.length()];
                    key.getChars(0, key.length(), chars, 0);
                    CharKeyCipher cipher = new CharKeyCipher(chars);
                    input = cipher.decrypt(input);
                    if (!input.equals(session.userInfo.loginAccount)) {
                        loginUserError = true;
                    }
                }
            }
            if (loginUserError) {
                startLoginActivity();
                return;
            }

            // Company settings and the document cloud start alongside the token steps below; their
            // result does not hold up navigation.
            initCloudService();

            // 获取 qing token
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The third-party token is fetched on a separate thread using the session
                    // cached by initSession and stored under the key qingSDK. A failure only shows
                    // a toast and does not stop navigation.
                    if (StartActivity.this.session != null) {
                        AccountApi.fetchThirdToken(StartActivity.this.session.token, new DefaultResponseCallback() {

                            @Override
                            public void onServerError(int errorCode, String errorMsg) {
                                // -1002 and -1004 have dedicated messages; any other code shows a
                                // combined username-or-password message when
                                // VpnManager.isSupported(), otherwise a generic server error.
                                if (-1002 == errorCode) {
                                    if (ChannelUtils.isCustomChannel()) {
                                        toast(R.string.login_csair_username_error);
                                    } else {
                                        toast(R.string.login_username_error);
                                    }
                                } else if (-1004 == errorCode) {
                                    toast(R.string.public_checkPasswdFaild);
                                } else {
                                    if (VpnManager.isSupported()) {
                                        if (ChannelUtils.isCustomChannel()) {
                                            toast(R.string.login_csair_username_or_pwd_error);
                                        } else {
                                            toast(R.string.login_username_or_pwd_error);
                                        }
                                    } else {
                                        toast(R.string.public_server_error);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                String token = response.optString("thirdToken");
                                StartActivity.this.session.putThirdToken("qingSDK", token);
                                SessionStorage.saveSession(StartActivity.this.session);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                }
            }).start();

            // 若没有 accessToken 则先获取安全密钥
            if (TextUtils.isEmpty(BaseGlobals.getAccessToken())) {
                loadAppConfig(session.token);
            } else {
                // With an access token already held, the key fetch is skipped and navigation is
                // posted with no splash delay.
                navigateToMain(false);
            }
        }
    }

    /**
     * Fetches the security key with the session token. On success the key is stored through
     * SecureStorageHelper and, if that works, broadcast before navigating with splash padding; a
     * failed store or a JSON error finishes the activity. Server errors send the refresh, sync or
     * logout broadcast matching the session code, then open login after the splash delay.
     */
    private void loadAppConfig(String token) {
        SecurityApi.fetchSecurityKey(token, new DefaultResponseCallback() {
            @Override
            public void onServerError(int code, String msg) {
                switch (code) {
                    case -1007:
                    case -1000:
                        WorkBroadcast.sendOnRefresh();
                        break;
                    case -1006:
                        WorkBroadcast.sendOnSync();
                        break;
                    case -1001:
                        WorkBroadcast.sendOnLogout();
                        break;
                    default:
                        break;
                }
                startLoginDelayed();
            }

            @Override
            public void onDealError(PortalDealErrorType errorType) {
                if (errorType == PortalDealErrorType.json) {
                    finish();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                String key = response.optString("key");
                if (!SecureStorageHelper.encryptString(key)) {
                    finish();
                } else {
                    WorkBroadcast.sendSecurityKey(key, false);
                    navigateToMain(true);
                }
            }

            @Override
            public boolean shouldHandle(int code) {
                // Same split as in AuthErrorHandler: false for the four session codes, true for
                // all others.
                if (code == -1007
                        || code == -1006
                        || code == -1001
                        || code == -1000) {
                    return false;
                }
                return true;
            }

            @Override
            public void onComplete() {
                if (!needsLogin()) {
                    navigateToMain(false);
                }
            }
        });
    }

    /**
     * Registers a one-shot IM session listener that, on login, marks the flow done, resets the
     * address book user and opens main. The IM login is then posted: with delayed true it waits
     * out the rest of the splash time, at least 10 ms (250 ms elapsed gives -50, so 10 ms), and
     * with false it is posted with no delay. When delayed is true and the IM session is not
     * active, no login call is made; EMM intents are redirected to their target instead.
     */
    private void navigateToMain(final boolean delayed) {
        final long elapsed = System.currentTimeMillis() - startTimeMillis;
        long remaining = splashDurationMillis - elapsed;

        SessionListenerRegistry.getInstance().addIMSessionListener(new IMSessionListener() {
            @Override
            public void onLogin(boolean i) {
                loginFlowDone = true;
                AddressbookEngine.getInstance().initSdk();
                AddressbookEngine.getInstance().clearCurrentUser();
                startMainActivity();
                // The listener removes itself so a later IM login does not open main again.
                SessionListenerRegistry.getInstance().removeIMSessionListener(this);
            }

            @Override
            public void onLogout(boolean i) {

            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (EmmLauncher.isEmmIntent(getIntent())) {
                    EmmLauncher.redirectToTarget(StartActivity.this, getIntent());
                } else if (!delayed || IMManager.getInstance().getListenerRegistry().getSessionStatus().isActive()) {
                    try {
                        IMManager.getInstance().getListenerRegistry().login(null, null);
                    } catch (UnsupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, delayed ? Math.max(remaining, 10) : 0);
    }

    /**
     * Copies the notification flag, and copies username, password and appname only when all three
     * are present. loginFlowDone is set before the launch so this screen finishes on its next stop
     * or resume. EMM intents are launched through EmmLauncher together with the original intent.
     */
    private void startLoginActivity() {
        boolean isNotify = getIntent().getBooleanExtra("MESSAGE_INTENT_KEY", false);
        Intent loginIntent = LoginActivity.createIntent(StartActivity.this);
        if (isNotify) {
            loginIntent.putExtra("MESSAGE_INTENT_KEY", true);
        }
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        String appname = getIntent().getStringExtra("appname");
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(appname)) {
            loginIntent.putExtra("username", username);
            loginIntent.putExtra("password", password);
            loginIntent.putExtra("appname", appname);
        }
        loginFlowDone = true;
        if (EmmLauncher.isEmmIntent(getIntent())) {
            EmmLauncher.launchWithExtras(this, loginIntent, getIntent());
        } else {
            startActivity(loginIntent);
        }
    }

    /**
     * Same padding as navigateToMain: with 80 ms elapsed, login is posted 120 ms later; past 200
     * ms it is posted after 10 ms.
     */
    private void startLoginDelayed() {
        final long elapsed = System.currentTimeMillis() - startTimeMillis;
        long remaining = splashDurationMillis - elapsed;
        handler.postDelayed(new Runnable() {
            public void run() {
                startLoginActivity();
            }
        }, Math.max(remaining, 10));
    }

    /**
     * Requests company settings. On success it refreshes the cloud file input provider and, only
     * when both document server URLs are set, stores them in CloudClient and syncs the user; a
     * failure is ignored.
     */
    private void initCloudService() {
        // 初始化 cloud
        CompanySettingsUtils.getInstance().requestSettings(new CompanySettingsUtils.Callback() {
            @Override
            public void onSuccess() {
                EChatEventSetup.getInstance().refreshCloudFileInputProvider();

                // 初始化文档 sdk
                if(TextUtils.isEmpty(CompanySettingsUtils.getInstance().getDocServerUrlMain()) ||
                        TextUtils.isEmpty(CompanySettingsUtils.getInstance().getDocServerAccountUrl())){
                    Log.e("StartActivity", "文档账号登录服务器或者服务器为空");
                    return;
                }
                CloudClient.saveCredentials(CompanySettingsUtils.getInstance().getDocServerAccountUrl(), CompanySettingsUtils.getInstance().getDocServerUrlMain());
                CloudClient.syncUserInfo();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Targets MainActivity by class name within this package and passes on the notification flag;
     * mUserExist is inherited from the base class.
     */
    private void startMainActivity() {
        Intent mainIntent = new Intent();
        mainIntent.putExtra("MESSAGE_INTENT_KEY", getIntent().getBooleanExtra("MESSAGE_INTENT_KEY", false));
        mainIntent.setPackage(getPackageName());
        mainIntent.setClassName(this, "cn.norvavio.work.MainActivity");
        mUserExist = true;
        startActivity(mainIntent);
    }

    @Override
    public void onBackPressed() {
        if (EmmLauncher.isEmmIntent(getIntent())) {
            finishShareFlow();
        } else {
            super.onBackPressed();
        }
    }

    private void finishShareFlow() {
        EmmLauncher.cancelResult(this);
    }

    @Override
    public void toast(int resId) {
        toast(getString(resId));
    }

    @Override
    public void toast(String msg) {
        ToastUtil.showToastText(getApplicationContext(), msg, Toast.LENGTH_LONG);
    }

    /**
     * Builds the dialog on the UI thread. Cancelling, including a touch outside, and pressing OK
     * both call exitApp.
     */
    public void showUnsupportedDevice(Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog dialog = new CustomDialog(context);
                dialog.setMessage(R.string.x86_unsupported_device);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        exitApp();
                    }
                });
                dialog.setDismissOnClick(false);
                dialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        exitApp();
                    }
                });
                dialog.show();
            }
        });

    }
}
