/*
 * Wraps the SDK's SangforAuth singleton in one VpnCore instance that starts the tunnel, logs in
 * with a name and password, and turns the SDK's numeric callbacks into two yes/no results for a
 * single ResultListener. init hands the delegate to the SDK, which is how results come back, and
 * VpnManager runs it before the activity calls startInit. startInit then reports an init result,
 * either at once or through vpnCallback. login sends the credentials, and its outcome also arrives
 * through vpnCallback. handleVpnResult maps result codes to onInitResult or onAuthResult, which
 * forward to the listener when one is set; relogin callbacks are only logged.
 */
package cn.norvavio.work.vpn;

import android.content.Context;

import cn.norvavio.work.LifeEmmApp;

import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.service.setting.SystemConfiguration;
import com.sangfor.ssl.service.utils.logger.Log;

import java.io.FileNotFoundException;

class VpnCore {

    static {
        // Runs once at class load, before INSTANCE is built, so SDK logging is set up before any
        // SDK call; it needs the application context to exist by then. A FileNotFoundException is
        // printed and the class still loads.
        try {
            Log.init(LifeEmmApp.getAppContext());
            Log.LEVEL = 1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static final VpnCore INSTANCE = new VpnCore();
    /**
     * The only receiver of init and auth results; while it is null they are logged and dropped.
     */
    private ResultListener listener;

    private VpnCore() {

    }

    static VpnCore getInstance() {
        return INSTANCE;
    }

    // 创建登录、初始化回调接口
    private IVpnDelegate delegate = new IVpnDelegate() {

        /**
         * vpn初始化、登录回调方法
         */
        @Override
        public void vpnCallback(int vpnResult, int authType) {
            // Every init and login outcome from the SDK enters here and is mapped by
            // handleVpnResult.
            handleVpnResult(vpnResult, authType);
        }

        @Override
        public void reloginCallback(int state, int result) {
            handleReloginResult(state, result);
        }

        // The data passed here is not used.
        @Override
        public void vpnRndCodeCallback(byte[] data) {
        }

    };

    /**
     * Fetched when the singleton is built; every SDK call in this class goes through this one
     * object.
     */
    private SangforAuth sangforAuth = SangforAuth.getInstance();

    private void handleVpnResult(int vpnResult, int authType) {
        // Only -2 and 1 reach onInitResult, and only -1, 2 and 4 reach onAuthResult; other codes
        // are logged without telling the listener. For example, a cancelled authentication (4)
        // reaches the activity as onAuthResult(false).
        switch (vpnResult) {
            case 3: // 认证登出
                android.util.Log.i("VPNCore", "RESULT_VPN_AUTH_LOGOUT");
                // 无 break，继续执行下一分支
            case -3: // L3VPN建立失败
                android.util.Log.i("VPNCore", "RESULT_VPN_L3VPN_FAIL, error is " + sangforAuth.vpnGeterr());
                break;
            case -2: // 初始化失败
                onInitResult(false);
                android.util.Log.i("VPNCore", "RESULT_VPN_INIT_FAIL, error is " + sangforAuth.vpnGeterr());
                break;
            case -1: // 认证失败
                onAuthResult(false);
                android.util.Log.e("VPNCore", sangforAuth.vpnGeterr());
                break;
            case 1: // 初始化成功
                onInitResult(true);
                android.util.Log.i("VPNCore", "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sangforAuth.vpnQueryStatus());
                android.util.Log.i("VPNCore", "vpnResult===================" + vpnResult + "\nauthType ==================" + authType);
                break;
            case 2: // 认证成功
                onAuthResult(true);
                break;
            case 4: // 取消认证
                onAuthResult(false);
                android.util.Log.i("VPNCore", "RESULT_VPN_AUTH_CANCEL");
                break;
            case 5: // L3VPN建立成功
                android.util.Log.i("VPNCore", "RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance().getSessionId());
                break;
            case 12: // 服务上线
                android.util.Log.i("VPNCore", "online");
                break;
            case 13: // 服务下线
                android.util.Log.i("VPNCore", "offline");
                break;
            default:
                android.util.Log.i("VPNCore", "default result, vpn result is " + vpnResult);
                break;
        }
    }

    /**
     * Forwards to the listener, then logs the SDK status whether or not a listener was set.
     */
    private void onInitResult(boolean success) {
        if (listener != null) {
            listener.onInitResult(success);
        }

        android.util.Log.v("vpn_core", "init_ssl_end, cur_vpn_stat:" + sangforAuth.vpnQueryStatus());
    }

    /**
     * 服务器端重登录功能回调
     */
    private void handleReloginResult(int state, int result) {
        // State 0 marks a relogin start and state 1 its end; at the end, result -1 is logged as
        // success and any other value as failure. No listener is told in either case.
        switch (state) {
            case 0:
                android.util.Log.e("VPNCore", "relogin callback start relogin start ...");
                break;
            case 1:
                // 重登录完成，根据登录结果做不同处理
                android.util.Log.e("VPNCore", "relogin callback end relogin ...");
                if (result == -1) {

                    // 重登录成功
                    android.util.Log.e("VPNCore", "relogin callback, relogin success!");
                } else {
                    // 重登录失败
                    android.util.Log.e("VPNCore", "relogin callback, relogin failed");
                }
                break;
            default:
                break;
        }
    }

    private void onAuthResult(boolean success) {
        if (listener != null) {
            listener.onAuthResult(success);
        }
        android.util.Log.v("vpn_core", "auth_end, cur_vpn_stat:" + sangforAuth.vpnQueryStatus());
    }

    /**
     * Registers the delegate with the SDK and sets the connect-timeout login parameter. An
     * SFException propagates to VpnManager, which decides what the caller is told.
     */
    public void init(Context context) throws SFException {
        // SDK初始化
        sangforAuth.init(context, delegate, 1);

        // 设置登录参数：连接超时
        sangforAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(5));
    }

    /**
     * Replaces any earlier listener, so only one receiver gets results at a time.
     */
    public void setListener(VpnCore.ResultListener listener) {
        this.listener = listener;
    }

    /**
     * authType is fixed, so only the name-and-password branch exists. The name, the password and
     * an empty random code are set as login parameters before vpnLogin, and the outcome comes back
     * through vpnCallback as code 2, -1 or 4.
     */
    public void login(String userName, String password) {
        int authType = 1;
        android.util.Log.d("VPNCore", "doVpnLogin authType " + authType);
        switch (authType) {

            case 1:

                // 用户设置登录所需的用户名
                sangforAuth.setLoginParam("NamePasswordAuth.name", userName);
                // 用户设置登录所需的密码
                sangforAuth.setLoginParam("NamePasswordAuth.password", password);
                // 用户设置登录所需的验证码
                sangforAuth.setLoginParam("NamePasswordAuth.svpn_rand_code", "");
                sangforAuth.vpnLogin(authType);
                break;
        }
    }

    public void startInit() {
        // A status of 2 skips vpnInit and reports init success on the caller's thread. Any other
        // status starts vpnInit, whose result comes back through vpnCallback as 1 or -2.
        if (2 == sangforAuth.vpnQueryStatus()) {
            onInitResult(true);
        } else {
            sangforAuth.vpnInit(VpnCommon.ipToLong("203.0.113.25"), 4433);
            android.util.Log.d("VPNCore", "start init vpn ip:203.0.113.25, port:4433");
        }
    }

    /**
     * VpnManager calls this only while its own flag says init succeeded.
     */
    public void logout() {
        sangforAuth.vpnLogout();
    }

    /**
     * Implemented by VPNActivity: onInitResult(true) is the cue to call login, and onAuthResult
     * ends the flow.
     */
    public interface ResultListener {

        void onInitResult(boolean success);

        void onAuthResult(boolean success);
    }

}
