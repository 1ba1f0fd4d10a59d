/*
 * Hooks run on activity start and resume. onActivityStart warms up and releases the storage size
 * helper, then looks up whether the active network is mobile or Wi-Fi and connected.
 * onActivityResume starts a thread that loads the environment config and then pauses the office
 * context's tasks; every resume starts another such thread.
 */
package cn.norvavio.moffice.main;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.norvavio.moffice.other.EnvConfig;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StorageSizeUtil;

public class StartupHelper {

	/**
	 * A new thread per call; loadConfig runs before loadExtraConfig on that thread.
	 */
	private static void startBackgroundTasks() {
		new Thread() {
			@Override
			public void run() {
				EnvConfig.loadConfig();
				EnvConfig.loadExtraConfig();
			}
		}.start();
	}

	@SuppressWarnings("deprecation")
	public static void onActivityStart(Activity activity) {
		StorageSizeUtil.warmUp();
		StorageSizeUtil.release();
		checkNetworkState(activity);
	}

	/**
	 * A null manager or no active network skips the lookup, and any Throwable is swallowed.
	 */
	private static void checkNetworkState(Context context) {
		try {
			ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = null;
			if (connectManager == null) {
				info = null;
			} else {
				info = connectManager.getActiveNetworkInfo();
			}
			if (null != info) {
				final int networkType = info.getType();
				if (ConnectivityManager.TYPE_MOBILE == networkType) {
					// The per-type info is fetched again to check that this transport is actually
					// connected.
					NetworkInfo netinfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if ((null != netinfo) && (netinfo.isConnected())) {
					}
				} else if (ConnectivityManager.TYPE_WIFI == networkType) {
					NetworkInfo netinfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if ((null != netinfo) && (netinfo.isConnected())) {
					}
				}
			}
		} catch (Throwable t) {
		}
	}

	public static void onActivityResume(Activity activity) {
		StartupHelper.startBackgroundTasks();
		OfficeApplication.getInstanceFromBase().pauseTasks();
	}

}
