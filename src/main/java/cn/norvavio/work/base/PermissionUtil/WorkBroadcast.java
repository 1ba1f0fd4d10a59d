/*
 * Sends the work module's account events as Android broadcasts through the application context.
 * Login, logout, sync and refresh each go out twice: once as an implicit broadcast any receiver
 * may pick up, and once restricted to this app's own package. Token and security-key hand-offs use
 * only the package-restricted form. Receivers read the event kind from the KEY_CODE extra and the
 * payload from the matching key.
 */
package cn.norvavio.work.base.PermissionUtil;

import android.content.Intent;

import cn.norvavio.work.base.BaseApplication;

/**
 * 工作模块广播发送者。 主要有登录、登出、同步与刷新事件。
 * 
 */
public class WorkBroadcast {

    /**
     * 此字段对应 key ，该字段区分广播内容。可以读到某个常量事件掩码。
     */
    public final static String KEY_CODE = "key_code";

    /**
     * Extra holding the token string; only ON_SEND_TOKEN broadcasts set it.
     */
    public final static String KEY_TOKEN = "key_token";

    /**
     * Extra holding the security key; only ON_SEND_SECKEY broadcasts set it.
     */
    public final static String KEY_SECKEY = "key_seckey";
    
    public final static String KEY_IFSENDLOGIN = "key_ifsendlogin";
    
    /**
     * 广播_掩码:登录成功
     */
    public final static int ON_ACTIVE_LOGIN = 101;

    /**
     * 广播_掩码:登出成功
     */
    public final static int ON_ACTIVE_LOGOUT = 102;

    /**
     * 广播_掩码:同步
     */
    public final static int ON_ACTIVE_SYNC = 103;

    /**
     * 广播_掩码:刷新账号
     */
    public final static int ON_ACTIVE_REFRESH = 104;

    //action
    public final static String ACTION_RECEIVE = "cn.norvavio.work.RECEIVE";
    /**
     * Action for the copy that buildInnerIntent limits to this package.
     */
    public final static String ACTION_INNER_RECEIVE = "cn.norvavio.work.INNER_RECEIVER";

    /**
     * 交互广播，设置 access_token
     */
    public final static int ON_SEND_TOKEN = 1001;
    
    /**
     * KEY_CODE value for the broadcast built in sendSecurityKey.
     */
    public final static int ON_SEND_SECKEY = 1002;

    /**
     * Builds the implicit copy with no package set, so any receiver registered for ACTION_RECEIVE
     * may get it.
     */
    private static Intent buildIntent(int code) {
        // 系统广播
        Intent intent = new Intent();
        // Also delivers to receivers in apps that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(KEY_CODE, code);

        // 设置广播 Action
        intent.setAction(ACTION_RECEIVE);
        return intent;
    }

    /**
     * 发送登录广播，注意有两种结构，一种是系统广播接收器结构，另外一种只能在本模块订阅 {@link #buildInnerIntent(int)}
     */
    public static void sendOnLogin() {
        // The implicit copy is sent before the package-restricted one; an in-app receiver
        // registered for both actions sees the event twice.
        BaseApplication.getInstance().sendBroadcast(buildIntent(ON_ACTIVE_LOGIN));
        BaseApplication.getInstance().sendBroadcast(buildInnerIntent(ON_ACTIVE_LOGIN));
    }

    /**
     * 发送 token 广播
     * 
     * @param token
     */
    public static void sendToken(String token) {
        // The token goes only on the inner action, so receivers outside this package do not get
        // it.
        Intent intent = buildInnerIntent(ON_SEND_TOKEN);
        intent.putExtra(KEY_TOKEN, token);
        BaseApplication.getInstance().sendBroadcast(intent);
    }
    
    /**
     * send security key and if need to send login event
     * @param key
     * @param ifSendLogin
     */
    public static void sendSecurityKey(String key,boolean ifSendLogin){
    	Intent intent = buildInnerIntent(ON_SEND_SECKEY);
        intent.putExtra(KEY_SECKEY, key);
        intent.putExtra(KEY_IFSENDLOGIN, ifSendLogin);
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    private static Intent buildInnerIntent(int code) {
        // 交互广播
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(KEY_CODE, code);
        intent.setAction(ACTION_INNER_RECEIVE);
        // Limits delivery to components of this app's own package.
        intent.setPackage(BaseApplication.getInstance().getPackageName());
        return intent;
    }

    /**
     * 发送登出广播
     */
    public static void sendOnLogout() {
        BaseApplication.getInstance().sendBroadcast(buildIntent(ON_ACTIVE_LOGOUT));
        BaseApplication.getInstance().sendBroadcast(buildInnerIntent(ON_ACTIVE_LOGOUT));
    }

    /**
     * 发送同步广播
     */
    public static void sendOnSync() {
        BaseApplication.getInstance().sendBroadcast(buildIntent(ON_ACTIVE_SYNC));
        BaseApplication.getInstance().sendBroadcast(buildInnerIntent(ON_ACTIVE_SYNC));
    }

    /**
     * 发送刷新广播
     */
    public static void sendOnRefresh() {
        BaseApplication.getInstance().sendBroadcast(buildIntent(ON_ACTIVE_REFRESH));
        BaseApplication.getInstance().sendBroadcast(buildInnerIntent(ON_ACTIVE_REFRESH));
    }
}
