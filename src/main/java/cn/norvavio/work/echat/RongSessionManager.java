/*
 * Manages the RongIM connection. initOnStart sets up push and the IM server from company settings,
 * ensureConnected fetches an IM token and connects, and logoutRong disconnects. Results go through
 * callbacks wrapped by the IM manager's listener registry. If the kit is not initialised yet,
 * ensureConnected registers a session listener that re-runs init and connect once the session
 * context is announced; before that it may request a security key after a delay. A rejected token
 * is refetched once per process through the static tokenRetried flag, and connection status
 * changes reach the registry as numeric states.
 */
package cn.norvavio.work.echat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.BaseGlobals;
import cn.norvavio.work.base.EmmProcessManager;
import cn.norvavio.work.base.PermissionUtil.WorkBroadcast;
import cn.norvavio.work.base.TimeLogThread;
import cn.norvavio.work.base.contacts.dataloader.result.NormalResult;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.session.SessionContextListener;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.contacts.session.SessionListenerRegistry;
import cn.norvavio.work.base.contacts.util.DebugLog;
import cn.norvavio.work.base.contacts.util.UiThreadExecutor;
import cn.norvavio.work.base.contentprovider.cryptio.CryptIOClient;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.data.UserInfo;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.RomUtil;
import cn.norvavio.work.echat.request.ImTokenLoader;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.network.requests.ApplySecurityKeyRequest;
import cn.norvavio.work.impub.session.SessionHandler;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.push.RongPushClient;
import io.rong.push.common.RongException;

class RongSessionManager {

    /**
     * Set on the first rejected token and never cleared here, so at most one extra token load runs
     * per process.
     */
    private static boolean tokenRetried = false;

    /**
     * Does nothing when no IM server URL is configured. Message types are registered only in the
     * main process, although init also runs in the push process.
     */
    static void initOnStart(Context application) {
        if (!TextUtils.isEmpty(CompanySettingsUtils.getInstance().getImServerUrl())) {
            initRongCloud(application);
            if (EmmProcessManager.isMainProcess()) {
                EChatEventSetup.getInstance().registerMessageTypes();
            }
        }
    }

    /**
     * If either kit singleton is missing, failure goes to the unwrapped callback. Otherwise the
     * callback is wrapped through the registry first, and any exception from logout counts as
     * failure.
     */
    static void logoutRong(SessionHandler.LogoutCallback callback) {
        if (RongIM.getInstance() == null || RongContext.getInstance() == null) {
            notifyLogoutResult(false, callback);
            return;
        }
        final SessionHandler.LogoutCallback mainCallback = IMManager.getInstance().getListenerRegistry().wrapLogoutCallback(callback);
        try {
            RongIM.getInstance().logout();
            notifyLogoutResult(true, mainCallback);
        } catch (Exception e) {
            e.printStackTrace();
            notifyLogoutResult(false, mainCallback);
        }
    }

    /**
     * Requires a stored session with a token; otherwise it returns silently. A missing access
     * token starts the delayed security-key refresh. Otherwise the context listeners are notified
     * at once, which fires any listener ensureConnected registered.
     */
    private static void ensureLoggedIn(final Runnable runnable) {
        Session session = SessionStorage.getSession();
        if (null == session || TextUtils.isEmpty(session.token)) {
            return;
        }
        if (TextUtils.isEmpty(BaseGlobals.getAccessToken())) {
            refreshSessionThenRun(runnable);
        } else {
            SessionListenerRegistry.getInstance().notifyContextListeners(BaseApplication.getInstance());
        }
    }

    /**
     * Outside the main process it returns without calling back. With IM disabled in company
     * settings, login counts as success with no connection made. Otherwise a token load feeds
     * connectRong, and a failed or empty load reports failure.
     */
    static void ensureConnected(final String token, final SessionHandler.LoginCallback callback) {
        if (!EmmProcessManager.isMainProcess()) {
            return;
        }

        if (RongIM.getInstance() == null) {
            // The kit is not ready yet, so a listener is registered that, on the UI thread,
            // initialises the kit and calls this method again. Each such call adds another
            // listener.
            SessionListenerRegistry.getInstance().addContextListener(new SessionContextListener() {
                @Override
                public void onSessionEvent(Context application) {
                    UiThreadExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            initOnStart(BaseApplication.getInstance());
                            ensureConnected(token, callback);
                        }
                    });
                }
            });
            ensureLoggedIn(null);
            return;
        }

        // Every later result, including the IM-disabled shortcut, goes through this wrapped
        // callback rather than the raw one.
        final SessionHandler.LoginCallback loginCallback = IMManager.getInstance().getListenerRegistry().wrapLoginCallback(callback);

        if (!CompanySettingsUtils.getInstance().isImEnabled()) {
            loginCallback.onSuccess();
            return;
        }

        // This loader is built with false, while the retry after a rejected token builds one with
        // true.
        ImTokenLoader loader = new ImTokenLoader(false);
        loader.addResultCallback(new IResponseCtrl.ResultCallback<NormalResult>() {
            @Override
            public void onResult(NormalResult result) {
                if (result.isOk() && result.hasData()) {
                    connectRong(result.getData(), loginCallback);
                } else {
                    notifyConnectResult(false, loginCallback);
                }
            }
        });
        RequestLoader2.getInstance().addRequest(loader);
    }

    /**
     * A null callback is ignored; otherwise the result chooses onSuccess or onFailure.
     */
    private static void notifyLogoutResult(boolean result, SessionHandler.LogoutCallback callback) {
        if (callback == null) {
            return;
        }
        if (result) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Runs only in the main or push process. ROM type sys_emui registers the HW push channel, and
     * any other ROM registers MiPush. The IM host is the URL's host, or the whole setting when it
     * parses without one: a value with no scheme has no host, so the raw string is used. The
     * session token is set as a cookie before init. Only the main process reconnects afterwards,
     * and only when the registry reports logged out while the app session is logged in.
     */
    private static void initRongCloud(Context application) {
        if (EmmProcessManager.isMainProcess() || EmmProcessManager.isRongProcess()) {
            // 初始化融云推送
            if (!"sys_emui".equals(RomUtil.getRomType())) {
                RongPushClient.registerMiPush(BaseApplication.getInstance(),
                        "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
            } else {
                RongPushClient.registerHWPush(BaseApplication.getInstance());
            }
            try {
                RongPushClient.checkManifest(BaseApplication.getInstance());
            } catch (RongException e) {
                // A manifest problem is only logged, and initialisation continues.
                Log.e("RongCloudSession", "checkManifest erro!", e);
            }
            String imHost = Uri.parse(CompanySettingsUtils.getInstance().getImServerUrl()).getHost();
            if (TextUtils.isEmpty(imHost)) {
                imHost = CompanySettingsUtils.getInstance().getImServerUrl();
            }
            if (!TextUtils.isEmpty(imHost)) {
                RongIM.setCookie("wps_sid=" + SessionHolder.getToken());
                RongIM.setServerInfo(imHost, "203.0.113.6:8081");
                RongIM.init(BaseApplication.getInstance(), CompanySettingsUtils.getInstance().getDocServerUrl());
                if (!EmmProcessManager.isMainProcess()) {
                    return;
                }
                if (IMManager.getInstance().getListenerRegistry().getLoginState().isLoggedOut() && SessionHolder.isLoggedIn()) {
                    ensureConnected(SessionHolder.getToken(), null);
                }
            }
        }
    }


    /**
     * After 3 s on the main thread, this skips the request if a security key already exists.
     * Otherwise it requests one; on a good result it checks again on the main thread and only then
     * broadcasts the key and runs the runnable. The second check stops a key that arrived in the
     * meantime from being overwritten.
     */
    private static void refreshSessionThenRun(final Runnable runnable) {
        EventBus2.getInstance().postOnMainDelayed(new Runnable() {
            @Override
            public void run() {

                if (!TextUtils.isEmpty(CryptIOClient.getSecurityKey())) {
                    return;
                }
                ApplySecurityKeyRequest request = new ApplySecurityKeyRequest();
                request.addResultCallback(new IResponseCtrl.ResultCallback<NormalResult>() {
                    @Override
                    public void onResult(final NormalResult result) {
                        if (result.isOk() && result.hasData()) {
                            EventBus2.getInstance().postOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(CryptIOClient.getSecurityKey())) {
                                        WorkBroadcast.sendSecurityKey(result.getData(), false);
                                        if (null != runnable) {
                                            runnable.run();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                RequestLoader2.getInstance().addRequest(request);
            }
        }, 3000L);
    }

    /**
     * A null callback is ignored; otherwise the result chooses onSuccess or onFailure.
     */
    private static void notifyConnectResult(boolean result, SessionHandler.LoginCallback callback) {
        if (callback == null) {
            return;
        }
        if (result) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Installs the status listener before connecting, so every later state change reaches the
     * registry. If the registry already reports logged in, success is reported with no new
     * connect. Otherwise a connect error turns off attached user info and reports failure. A
     * rejected token triggers one reload with a new loader that calls this method again; a second
     * rejection reports failure.
     */
    private static void connectRong(final String token, final SessionHandler.LoginCallback callback) {
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                // status codes passed on to the listener registry
                int status = 65792;
                String str = "connection status : " + connectionStatus.toString();
                DebugLog.logIf(true, str);
                // CONNECTED and CONNECTING get their own states, and CONNECTED also registers the
                // event listeners again; every other status keeps the initial value.
                switch (connectionStatus) {
                    case CONNECTED: {
                        status = 65552;
                        EChatEventSetup.getInstance().registerListeners();
                        break;
                    }
                    case CONNECTING: {
                        status = 65537;
                        break;
                    }
                }
                IMManager.getInstance().getListenerRegistry().notifyState(status);
                TimeLogThread.getInstance().log(str);
            }
        });

        if (IMManager.getInstance().getListenerRegistry().getLoginState().isLoggedIn()) {
            notifyConnectResult(true, callback);
        } else {
            Log.i("RongIM", "RongIM.connect start " + System.currentTimeMillis());
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(final String s) {
                    onConnectSuccess(s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    String str = "Connect Error, the error code is :" + e;
                    DebugLog.logIf(true, str);
                    TimeLogThread.getInstance().log(str);
                    RongIM.getInstance().setMessageAttachedUserInfo(false);
                    notifyConnectResult(false, callback);
                }

                @Override
                public void onTokenIncorrect() {

                    if (!tokenRetried) {
                        tokenRetried = true;
                        ImTokenLoader loader = new ImTokenLoader(true);
                        loader.addResultCallback(new IResponseCtrl.ResultCallback<NormalResult>() {
                            @Override
                            public void onResult(NormalResult result) {
                                if (result.isOk() && result.hasData()) {
                                    connectRong(result.getData(), callback);
                                } else {
                                    notifyConnectResult(false, callback);
                                }
                            }
                        });
                        RequestLoader2.getInstance().addRequest(loader);
                    } else {
                        String str = "Connect token incorrent";
                        DebugLog.logIf(true, str);
                        TimeLogThread.getInstance().log(str);
                        notifyConnectResult(false, callback);
                    }
                    // Runs on both branches, so attached user info stays off while a token retry
                    // is pending.
                    RongIM.getInstance().setMessageAttachedUserInfo(false);

                }

                public void onConnectSuccess(String s) {
                    // Without user info in the session the kit's current user is not set, and
                    // success is still reported.
                    if (SessionStorage.getSession().userInfo != null) {

                        UserInfo u = SessionStorage.getSession().userInfo;

                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                        // A null picture path becomes a null avatar Uri instead of being parsed.
                        RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(
                                u.userid,
                                u.nickname,
                                u.pic == null ? null : Uri.parse(u.pic)
                        ));
                    }

                    notifyConnectResult(true, callback);

                    Log.i("RongIM", "RongIM.connect onSuccess " + System.currentTimeMillis());

                    DebugLog.logIf(true, "login success");
                }
            });
        }
    }

}
