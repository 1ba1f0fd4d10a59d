/*
 * Sets up the app's components when a process starts, but only once local encryption is ready.
 * initComponents encrypts web cookies and app files and prepares storage encryption. If that fails
 * it stops; otherwise it starts the VPN, an in-app broadcast receiver, a Picasso image cache, and
 * the IM, address book, reminder, upload and upgrade modules. When no security key is stored at
 * startup but a session token exists, loadSecurityKey asks the login server for a key.
 * InnerReceiver handles broadcasts with code 1002 that carry a key.
 */
package cn.norvavio.work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.BaseGlobals;
import cn.norvavio.work.base.EmmProcessManager;
import cn.norvavio.work.base.PermissionUtil.WorkBroadcast;
import cn.norvavio.work.base.contacts.session.SessionListenerRegistry;
import cn.norvavio.work.base.contentprovider.cryptio.CryptIOClient;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.upload.Uploader;
import cn.norvavio.work.base.upgrade.UpgradeManager;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.addressbook.AddressbookEngine;
import cn.norvavio.work.appmarket.reminder.ReminderManager;
import cn.norvavio.work.appmarket.service.AppMarketUploadService;
import cn.norvavio.work.baseshare.json.ApiErrorParser;
import cn.norvavio.work.contact.ContactModule;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.vpn.VpnManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.LruCache;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeEmmApp extends BaseApplication {
    /**
     * Registered only in initComponents, after encryption has succeeded, so no key broadcast is
     * handled before then.
     */
    private class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without key_code reads as 0 and falls through to the default branch, which
            // does nothing.
            switch (intent.getIntExtra("key_code", 0)) {
                case 1002:
                    String sec = intent
                            .getStringExtra("key_seckey");
                    // Only the main process saves the key through CryptIOClient, but every process
                    // passes it to SecureStorageHelper below.
                    if (EmmProcessManager.isMainProcess()) {
                        CryptIOClient.saveSecurityKey(sec);
                    }
                    SecureStorageHelper.encryptString(sec);
                    // Listeners are notified only after the key has been passed to
                    // SecureStorageHelper.
                    SessionListenerRegistry.getInstance().notifyContextListeners(
                            context);
                    boolean ifSendLoginToken = intent.getBooleanExtra(
                            "key_ifsendlogin", false);
                    // The token goes out only if the sender set key_ifsendlogin, this is the main
                    // process, and a stored session has a non-empty token.
                    if (EmmProcessManager.isMainProcess() && ifSendLoginToken
                            && SessionStorage.getSession() != null
                            && !TextUtils.isEmpty(SessionStorage.getSession().token)) {
                        WorkBroadcast.sendToken(SessionStorage.getSession().token);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Images are cached on disk under emm-image-cache in the app cache directory, and in memory in
     * an LruCache sized from the context.
     */
    private Picasso buildPicassoCache(Context context) {
        final File cacheDir = new File(context.getApplicationContext().getCacheDir(),
                "emm-image-cache");
        // The directory is created before the downloader is built on it.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        OkHttpDownloader downloader = new OkHttpDownloader(cacheDir);

        Picasso.Builder builder = new Picasso.Builder(context);
        builder.memoryCache(new LruCache(context));

        if (downloader != null) {
            builder.downloader(downloader);
        }

        return builder.build();
    }

    /**
     * oldSec is the key CryptIOClient held at startup; when it is non-null, no request is made.
     */
    private void loadSecurityKey(String oldSec) {
        if (oldSec != null)
            return;// already loaded
        Session info = SessionStorage.getSession();
        // Without a session token there is nothing to post, so no key is requested.
        if (info == null || TextUtils.isEmpty(info.token))
            return;
        final String url = CompanySettingsUtils.getInstance().getLoginServerUrl()
                + "/portal/security-key/apply";
        PortalRequest request = new PortalRequest();
        // Posts the session token to the login server's /portal/security-key/apply path; the
        // callback runs when the response arrives.
        request.addParam("token", info.token)
                .setUrl(url).postWithCallback(new cn.norvavio.work.base.util.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response)
                    throws IOException {
                try {
                    // A key is used only from a successful response whose API error code is 0; any
                    // other response, or a network failure, is ignored.
                    if (response.isSuccessful()) {
                        JSONObject data = new JSONObject(response.body()
                                .string());
                        if (ApiErrorParser.getErrorCode(data) == 0) {
                            String sec = data.optString("key");
                            // The key is broadcast only if SecureStorageHelper accepted it.
                            if (SecureStorageHelper.encryptString(sec)) {
                                WorkBroadcast.sendSecurityKey(sec, false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupLogging() {
        AddressbookEngine.getInstance().registerCallback();
        ContactModule.init(this);
    }

    @Override
    public void initComponents() {
        SecureStorageHelper.encryptWebCookies();
        SecureStorageHelper.encryptAppFiles();
        // Read once here, so the encryption step and loadSecurityKey both see the key present at
        // startup.
        String oldSec = CryptIOClient.getSecurityKey();
        boolean encryptResult = false;
        // The main process passes null, while other processes pass the stored key's bytes, or null
        // if none is stored.
        if (EmmProcessManager.isMainProcess()) {
            encryptResult = SecureStorageHelper.encryptBytes(null);
        } else {
            byte[] oldSecBytes = null;
            if (oldSec != null) {
                oldSecBytes = oldSec.getBytes();
            }
            encryptResult = SecureStorageHelper.encryptBytes(oldSecBytes);
        }

        // Nothing else is set up unless encryption is ready
        if (!encryptResult) {
            return;
        }
        if (VpnManager.isSupported()) {
            VpnManager.getInstance().init(this);
        }
        IntentFilter receiverFilter = new IntentFilter(
                "cn.norvavio.work.INNER_RECEIVER");
        // On Android 13 (TIRAMISU) and later the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new InnerReceiver(), receiverFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new InnerReceiver(), receiverFilter);
        }
        // Picasso accepts a singleton only once per process and throws if one is already set, so
        // initComponents must not run twice in a process.
        Picasso.setSingletonInstance(this.buildPicassoCache(this));
        SessionListenerRegistry.getInstance().register(this);
        setupLogging();

        // Runs after the receiver is registered, and uses the key value from before this method
        // ran.
        loadSecurityKey(oldSec);
        IMManager.getInstance().initModules(this);
        AddressbookEngine.getInstance().initSdkIfNeeded();
        ReminderManager.init(this);
        Uploader.init(new AppMarketUploadService());
        UpgradeManager.setCurrentVersion(BuildConfig.VERSION_NAME);

        BaseGlobals.setAppContext(LifeEmmApp.this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files are loaded before onCreate and
        // initComponents use classes in them.
        MultiDex.install(this);
    }
}
