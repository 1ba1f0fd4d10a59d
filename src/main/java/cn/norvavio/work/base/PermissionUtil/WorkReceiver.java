package cn.norvavio.work.base.PermissionUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 其他模块 Receiver 接收工作模块广播的基类。
 * 
 */
public class WorkReceiver extends BroadcastReceiver {

	/**
	 * 当登录成功的时候会接收到这个广播，此时可以获取 Session 的信息
	 * 
	 * @param context
	 */
	protected void onLogin(Context context) {

	}

	/**
	 * 获得工作模块发送给第三方模块 token 时回调，token 值用于那些需要使用 token 验证用户身份的场合。
	 * 
	 * @param context
	 * @param token
	 */
	protected void onTokenReceived(Context context, String token) {

	}

	/**
	 * 当登出成功的时候会接收到这个广播，此时可以清空 Session 的信息
	 * 
	 * @param context
	 */
	protected void onLogout(Context context) {

	}

	/**
	 * 当同步工作的时候会接收到这个广播，此时可以获取 Session 的信息
	 * 
	 * @param context
	 */
	protected void onSync(Context context) {

	}

	/**
	 * 当刷新账号信息的时候会接收到这个广播，此时可以获得 Session 信息
	 * 
	 * @param context
	 */
	protected void onRefresh(Context context) {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing code reads as 0. Like any unlisted code, including ON_SEND_SECKEY, it triggers
		// no callback.
		int code = intent.getIntExtra(WorkBroadcast.KEY_CODE, 0);
		switch (code) {
		case WorkBroadcast.ON_ACTIVE_LOGIN:
			onLogin(context);
			break;
		case WorkBroadcast.ON_ACTIVE_LOGOUT:
			onLogout(context);
			break;
		case WorkBroadcast.ON_ACTIVE_SYNC:
			onSync(context);
			break;
		case WorkBroadcast.ON_ACTIVE_REFRESH:
			onRefresh(context);
			break;
		case WorkBroadcast.ON_SEND_TOKEN:
			// The token is null when the intent has no KEY_TOKEN extra.
			onTokenReceived(context, intent.getStringExtra(WorkBroadcast.KEY_TOKEN));
			break;
		}
	}
}
