package cn.norvavio.cloud.impl;

import android.content.Context;

import cn.norvavio.qing.sdk.Config;
import cn.norvavio.qing.sdk.IServerConfig;
import cn.norvavio.qing.sdk.QingConstants;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.QingService;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.work.BuildConfig;
import cn.norvavio.work.base.QingServerHosts;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import java.io.File;

/**
 * Runs the qing SDK for WPSQingService: on creation it sets the SDK up (its servers: the company's
 * drive and account hosts from the stored company settings, the cache folder, the app's name, version and channel) and starts QingService;
 * login signs a user in and makes the session the one the SDK's tasks run for; destroy stops it.
 */
public class QingServiceManager {
    private static final String CACHE_DIR = "qing";

    private final QingService qingService;

    public QingServiceManager(Context context) {
        QingServerHosts.cloudServer = CompanySettingsUtils.getInstance().getDocServerUrlMain();
        QingServerHosts.accountServer = CompanySettingsUtils.getInstance().getDocServerAccountUrl();
        QingConstants.initHost();
        QingSdk.init(context, new IServerConfig() {
            @Override
            public String getAccountServer() {
                return QingConstants.ACCOUNT_SERVER_CN;
            }
        });
        Config config = QingSdk.getConfig();
        config.setLoginServer(QingSdk.getLoginServer(QingConstants.CN));
        config.setFileCacheRoot(new File(context.getCacheDir(), CACHE_DIR).getPath());
        config.setAppName(context.getPackageName());
        config.setAppVersion(BuildConfig.VERSION_NAME);
        config.setAppChannel(BuildConfig.FLAVOR);
        qingService = QingService.getInstance();
        qingService.start();
    }

    public QingService getQingService() {
        return qingService;
    }

    /**
     * Signs in on the account server (on the calling thread) and sets the session for the tasks.
     */
    public Session login(String username, String password) throws QingException {
        Session session = qingService.login(QingSdk.getAccountServer(), username, password);
        qingService.setUserSession(session);
        return session;
    }

    public void destroy() {
        qingService.stop();
    }
}
