/*
 * A static entry point for one app-wide progress indicator. The first showProgress picks a
 * ProgressHandler by device type, event-based on pads and a full-screen dialog otherwise, and
 * caches it in a static field until dismissProgress clears it. Calls made on the main thread run
 * the handler directly; calls from other threads are posted to a lazily created main-looper
 * Handler.
 */
package cn.norvavio.moffice.main.common.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.VersionManager;

public class ProgressManager {

	static ProgressHandler handler;
	
	static Handler mainHandler;
	
	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
	
	public static final synchronized void resetProgress(final Context context) {
		CustomDialog2.cancelAll();
		hideProgress(context);
	}

	public static final synchronized void showProgress(final Context context) {
		if (VersionManager.hasMonkeyFlag()) {
			return;
		}
		
		// Off the main thread the handler call is posted and runs after this synchronized method
		// has returned, not under its lock.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			getHandler(context).showProgress(context);
		} else {
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					getHandler(context).showProgress(context);
				}
			});
		}
	}

	public static final synchronized void hideProgress(final Context context) {
		// Hiding never creates a handler; with none cached there is nothing to hide.
		if (handler != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				getHandler(context).hideProgress(context);
			} else {
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						getHandler(context).hideProgress(context);
					}
				});
			}
		}
	}

	/**
	 * Unlike hideProgress, this calls the handler on the caller's thread, then clears it so the
	 * next show checks DeviceUtil.isPad again.
	 */
	public static final synchronized void dismissProgress(final Context context) {
		if (handler != null) {
			handler.hideProgress(context);
		}
		handler = null;
	}
	
	private static synchronized ProgressHandler getHandler(Context context) {
		// Chosen once: a pad gets HomeProgressHandler, and every later call reuses it until
		// dismissProgress.
		if (handler == null) {
			if (DeviceUtil.isPad(context)) {
				handler = new HomeProgressHandler();
			} else {
				handler = new FullscreenProgressHandler();
			}
		}
		return handler;
	}
	
}
