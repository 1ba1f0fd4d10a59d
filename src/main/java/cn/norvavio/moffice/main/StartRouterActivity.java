/*
 * Short-lived activity that picks the home screen for the device form, forwards the launch intent
 * to it and finishes within onCreate. It records a request code for the intent, lets
 * HomeOtherActivityLauncher take over when it can, and otherwise writes pad or phone into
 * OpenManager's closing flag. It starts PadHomeActivity or HomeActivity as single top only when a
 * redirect is needed or the form changed since the last launch.
 */
package cn.norvavio.moffice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.norvavio.moffice.main.common.CommonStartHelper;
import cn.norvavio.moffice.main.common.RequestCodeHolder;
import cn.norvavio.moffice.main.framework.trace.Tracer;
import cn.norvavio.moffice.main.local.home.HomeOtherActivityLauncher;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.open.ShortcutHelper;
import cn.norvavio.moffice.other.util.OpenManager;

public class StartRouterActivity extends Activity {

	/**
	 * Created lazily on the main looper by scheduleNoop.
	 */
	Handler mainHandler;
	private Runnable emptyTask = new Runnable() {

		@Override
		public void run() {
		}
	};

	/**
	 * Posts a runnable with an empty body 1000 ms later on the main looper.
	 */
	private void scheduleNoop(final Context context) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}

		mainHandler.postDelayed(emptyTask, 1000);
	}

	/**
	 * When no activity has been marked active, a redirect is always needed; otherwise only a
	 * required start, a home bundle or a shortcut triggers one.
	 */
	private boolean isRedirectNeeded() {
		boolean needRedirect = false;
		if (ActivityStateManager.isActive()) {
			needRedirect = CommonStartHelper.isStartRequired(this, false)
					|| hasHomeBundle() || isSpecialLaunch();
		} else {
			needRedirect = true;
		}
		return needRedirect;
	}

	private void routeStart() {
		// 2013 is the default; it becomes 2011 when a start is required and 2010 for a home
		// bundle, and is otherwise left to handleDocumentsIntent.
		RequestCodeHolder.setRequestCode(2013);
		if (CommonStartHelper.isStartRequired(this, false)) {
			RequestCodeHolder.setRequestCode(2011);
		} else if (hasHomeBundle()) {
			RequestCodeHolder.setRequestCode(2010);
		} else {
			RequestCodeHolder.handleDocumentsIntent(getIntent());
		}
	}

	private boolean hasHomeBundle() {
		final Intent intent = getIntent();
		return intent != null && intent.getBundleExtra("START_HOME_BUNDLE") != null;
	}

	private boolean isSpecialLaunch() {
		return ShortcutHelper.isHandleShortcut(getIntent());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The office context is built on first use, not as the process starts: the home reads
		// what it sets up (environment, storage paths) before its own first line.
		OfficeApplication.getInstance(getApplicationContext());
		long now = System.currentTimeMillis();
		OpenManager.getInstance().parseIntent(getIntent());
		final Intent shellIntent = getIntent();
		final Intent naviIntent;
		if (shellIntent == null) {
			naviIntent = new Intent();
		} else {
			// A home bundle replaces the whole intent with its extras; otherwise the shell intent
			// is copied.
			final Bundle bundle = shellIntent.getBundleExtra("START_HOME_BUNDLE");
			if (bundle == null) {
				naviIntent = new Intent(shellIntent);
			} else {
				naviIntent = new Intent();
				naviIntent.putExtras(bundle);
			}
		}
		routeStart();
		// open_app_from is carried over even when the bundle replaced the intent; a non-int value
		// becomes 254.
		if (getIntent().hasExtra("open_app_from")) {
			naviIntent.putExtra("open_app_from", getIntent().getIntExtra("open_app_from", 254));
		}
		if (!HomeOtherActivityLauncher.launchOther(this)) {
			// The previous form is read before being overwritten. Example: last launch on a pad
			// (true), now a phone: the flag becomes false and HomeActivity starts even when no
			// redirect is needed.
			final boolean oldLaunchIsPad = OpenManager.getInstance().isClosing();
			if (DeviceUtil.isPad(this)) {
				OpenManager.getInstance().setClosing(true);
				if (isRedirectNeeded() || !oldLaunchIsPad) {
					naviIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					naviIntent.setClassName(this.getPackageName(), "cn.norvavio.moffice.main.local.home.PadHomeActivity");
					startActivity(naviIntent);
				}
			} else {
				OpenManager.getInstance().setClosing(false);
				if (isRedirectNeeded() || oldLaunchIsPad) {
					naviIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					naviIntent.setClassName(this.getPackageName(), "cn.norvavio.moffice.main.local.home.HomeActivity");
					startActivity(naviIntent);
				}
			}
		}
		scheduleNoop(this.getApplicationContext());
		// Finishes in onCreate whether or not a home was started.
		finish();
		Tracer.logMethodTime("StartPublicActivity", now, "onCreate");
	}
}
