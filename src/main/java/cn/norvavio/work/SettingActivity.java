/*
 * Drives the settings screen: confirming and performing logout, opening passcode setup or removal,
 * friend recommendation and chat settings, checking for app updates, and a version label that also
 * toggles debug mode. Item clicks all go through onClick. Logout starts from a confirmation dialog
 * and sends an AccountApi request. Its callbacks lead to navigateToLogin, which clears the session
 * and restarts at the login entry in a fresh task. onResume refreshes the passcode switch image
 * each time the screen returns.
 */
package cn.norvavio.work;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.base.AccountApi;
import cn.norvavio.work.base.PermissionUtil.WorkBroadcast;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.widgets.RoundImageView;
import cn.norvavio.work.base.debug.AppConfig;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalDealErrorType;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.passcode.PasscodeManager;
import cn.norvavio.work.base.passcode.PasscodeSetCodeActivity;
import cn.norvavio.work.base.passcode.PasscodeTurnOffActivity;
import cn.norvavio.work.base.upgrade.UpgradeManager;
import cn.norvavio.work.base.upgrade.callback.UpgradeListener;
import cn.norvavio.work.base.upgrade.model.UpgradeInfo;
import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.common.PersistentKey;
import cn.norvavio.work.echat.EChatSettingActivity;
import cn.norvavio.work.vpn.VpnManager;

import org.json.JSONObject;

public class SettingActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    private ImageView passcodeSwitchImage;
    private CustomDialog logoutDialog;
    private RoundImageView headerImage;
    private TextView userNameView;
    private TextView emailView;

    private boolean isDestroyed = false;
    /**
     * Built on first use and then reused. Cancel only dismisses; OK dismisses and then starts
     * logout.
     */
    private CustomDialog getLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new CustomDialog(this);
            logoutDialog.setMessage(R.string.setting_logout_tips);
            logoutDialog.setNegativeButton(R.string.public_cancel, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logoutDialog.dismiss();
                }
            });
            logoutDialog.setPositiveButton(R.string.public_ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logoutDialog.dismiss();
                    logout();
                }
            });
        }
        return logoutDialog;
    }

    /**
     * Time of the last accepted passcode-item click; onClick ignores repeats within 500 ms of it.
     */
    private long lastSettingClickTime = 0;

    /**
     * Falls back to "1.0" when the package lookup fails.
     */
    private static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        String version = "1.0";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Uptime timestamps of the most recent version-label clicks, oldest first; five slots for the
     * five-click debug gesture.
     */
    private long[] clickTimes = {0, 0, 0, 0, 0};

    private void bindVersionView(TextView versionView) {
        // The label joins the version name, a fixed text segment and the channel from
        // ChannelUtils.
        versionView.setText("v" + getVersionName(this) + "-85ff849-" + ChannelUtils.getChannel());
        // 3 秒内连续点击 5 次打开调试模式
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifting left drops the oldest time, so clickTimes[0] becomes the click four
                // before this one. With clicks at T, T+500, T+1000, T+1500 and T+2000, the fifth
                // sees 2000 <= 3000 and turns debug mode on. Any click whose fourth predecessor is
                // more than 3 s older turns it off again.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                long now = SystemClock.uptimeMillis();
                if (now - clickTimes[0] <= 3000) {
                    AppConfig.debugMode = true;
                    ToastUtil.showToastString(SettingActivity.this, "debug mode");
                } else {
                    AppConfig.debugMode = false;
                }
                clickTimes[clickTimes.length - 1] = now;
            }
        });
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The user info block is always hidden here; the chat settings item appears only when
        // isFeatureOne is true.
        findViewById(R.id.user_info).setVisibility(View.GONE);
        findViewById(R.id.logout).setOnClickListener(this);
        passcodeSwitchImage = (ImageView) findViewById(R.id.password_switch_image);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.recommend_friend_item).setOnClickListener(this);
        findViewById(R.id.echat_setting_item).setOnClickListener(this);
        findViewById(R.id.echat_setting_item).setVisibility(View.GONE);
        if (CompanySettingsUtils.getInstance().isFeatureOne()) {
            findViewById(R.id.echat_setting_item).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.app_update_check).setOnClickListener(this);

        headerImage = (RoundImageView) findViewById(R.id.header);
        userNameView = (TextView) findViewById(R.id.user_name);
        emailView = (TextView) findViewById(R.id.email);
        bindVersionView((TextView) findViewById(R.id.app_version));
    }

    private void logout() {
        // Without a stored session there is no token to send, so logout does nothing.
        Session session = SessionStorage.getSession();
        if (session == null) {
            return;
        }
        boolean netWorkAvailable = NetworkUtils.isNetworkAvailable(this);
        // When offline, a dialog offers to retry the whole logout instead of sending the request.
        if (!netWorkAvailable) {
            DialogUtils.showDialogAndRun(this, new Runnable() {
                @Override
                public void run() {
                    logout();
                }
            });
            return;
        }
        // The check keeps a second pass through logout from showing another loading dialog over
        // one already up.
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.show(this);
        }
        AccountApi.logout(session.token, new DefaultResponseCallback() {

            @Override
            public boolean shouldHandle(int serverRetCode) {
                // These three codes are singled out both here and in onServerError, where they
                // lead to the login screen instead of an error toast.
                switch (serverRetCode) {
                    case -1007:
                    case -1001:
                    case -1000:
                        return false;
                    default:
                        return true;
                }
            }

            @Override
            public void onServerError(int serverRetCode, String msg) {
                LoadingDialog.dismiss(SettingActivity.this);
                int errId = R.string.public_server_error;
                // Example: code -1001 dismisses the loading dialog and goes to login with no
                // toast; any code outside the three shows the generic server error message.
                switch (serverRetCode) {
                    case -1007:
                    case -1001:
                    case -1000:
                        navigateToLogin();
                        return;
                    default:
                        break;
                }
                toast(getResources().getString(errId));
            }

            @Override
            public void onDealError(PortalDealErrorType error) {
                LoadingDialog.dismiss(SettingActivity.this);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The cloud client and event tracker are cleared before navigating; the stored
                // company id is blanked after navigation has been requested.
                LoadingDialog.dismiss(SettingActivity.this);
                CloudClient.logout();
                EventTracker.clear();
                navigateToLogin();
                clearCompanyId();
            }

            @Override
            public void onComplete() {
                logout();
            }
        });
    }

    private void clearCompanyId() {
        // Stores an empty encrypted string under MY_COMPANY_ID rather than removing the key.
        ContactStorage.getInstance().putEncryptedString(PersistentKey.MY_COMPANY_ID, "");
    }


    /**
     * On the UI thread: announces logout by broadcast, then signs out of the VPN and targets
     * StartActivity when VPN is supported, otherwise LoginActivity. It clears the saved session,
     * then starts the target with NEW_TASK and CLEAR_TASK so the back stack, this screen included,
     * is discarded.
     */
    private void navigateToLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WorkBroadcast.sendOnLogout();
                Intent intent;
                if (VpnManager.isSupported()) {
                    VpnManager.getInstance().logout();
                    intent = new Intent(SettingActivity.this, StartActivity.class);
                } else {
                    intent = LoginActivity.createIntent(SettingActivity.this);
                }
                SessionStorage.saveSession(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void checkForUpgrade() {
        // A loading dialog covers the check; each listener outcome dismisses it.
        LoadingDialog.show(SettingActivity.this, true);
        final UpgradeManager upgradeManager = UpgradeManager.getInstance(SettingActivity.this);
        upgradeManager.checkForUpdate(new UpgradeListener() {
            @Override
            public void onUpdate(final UpgradeInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The update dialog appears only while the loading dialog is still
                        // showing; if it was dismissed in the meantime, the update found is not
                        // offered.
                        if (LoadingDialog.isShowing()) {
                            upgradeManager.showUpdateDialog(info.description, SettingActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    // On confirm, an update that still needs downloading clears
                                    // old downloads first and then downloads; otherwise the APK
                                    // already downloaded is installed.
                                    if (upgradeManager.needsDownload(info)) {
                                        upgradeManager.clearDownloads();
                                        upgradeManager.downloadUpdate(info);
                                    } else {
                                        upgradeManager.installDownloadedApk();
                                    }
                                }
                            });
                        }
                        LoadingDialog.dismiss(SettingActivity.this);
                    }
                });
            }

            @Override
            public void onFinish() {
                // No update available: the user is told and any leftover downloads are removed.
                SettingActivity.this.toast(R.string.upgrade_no_update);
                upgradeManager.clearDownloads();
                LoadingDialog.dismiss(SettingActivity.this);
            }

            @Override
            public void onError(String error) {
                LoadingDialog.dismiss(SettingActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout: {
                getLogoutDialog().show();
                break;
            }
            case R.id.setting: {
                long now = System.currentTimeMillis();
                // Math.abs accepts clicks 500 ms or more apart in either direction. For example,
                // clicks at 1000 and 1300 ms differ by 300, so the second is ignored.
                if (Math.abs(now - lastSettingClickTime) >= 500) {
                    lastSettingClickTime = System.currentTimeMillis();
                    // The same item opens passcode removal when a passcode exists and passcode
                    // setup otherwise.
                    if (PasscodeManager.hasPasscode()) {
                        Intent intent = new Intent();
                        intent.setClassName(this, PasscodeTurnOffActivity.class.getName());
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getApplicationContext(), PasscodeSetCodeActivity.class));
                    }
                }
                break;
            }
            case R.id.back_image:
                finish();
                break;
            case R.id.recommend_friend_item:
                startActivity(new Intent(this, RecommendFriendActivity.class));
                break;
            case R.id.echat_setting_item:
                Intent intent = new Intent();
                intent.setClass(this, EChatSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.app_update_check:
                checkForUpgrade();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed in onResume rather than onCreate so that, on return, the switch shows changes
        // made in the passcode screens.
        if (PasscodeManager.hasPasscode()) {
            passcodeSwitchImage.setImageResource(R.drawable.public_switch_open);
        } else {
            passcodeSwitchImage.setImageResource(R.drawable.public_switch_close);
        }
    }
}
