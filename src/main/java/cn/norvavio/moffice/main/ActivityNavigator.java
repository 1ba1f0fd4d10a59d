/*
 * Starts the app's launch entry from one of the local browser screens, and attaches a bundle that
 * names which fragment tag the home should switch to. navigateFrom first resets and dismisses any
 * progress the source shows. It then matches the source's class name against four known screens to
 * pick the tag and stamps the intent with its creation time. isHomeSwitchNeeded compares the
 * recorded launch form with the current device form.
 */
package cn.norvavio.moffice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.moffice.main.common.progress.ProgressManager;
import cn.norvavio.moffice.main.framework.BaseActivity;
import cn.norvavio.moffice.main.local.filebrowser.AllDocumentActivity;
import cn.norvavio.moffice.main.local.filebrowser.BrowserFoldersActivity;
import cn.norvavio.moffice.main.local.home.HomeActivity;
import cn.norvavio.moffice.main.local.scfolder.view.SCFolderActivity;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.util.LaunchHelper;
import cn.norvavio.moffice.other.util.OpenManager;

public class ActivityNavigator {

	private static Bundle buildHomeBundle(HomeActivity activity) {
		Bundle bundle = LaunchHelper.buildFragmentSwitchBundle(null, null,
				".default", null);

		return bundle;
	}

	private static void prepareActivity(Activity activity) {
		ProgressManager.resetProgress(activity);
		ProgressManager.dismissProgress(activity);
	}

	public static void navigateFrom(BaseActivity source) {
		prepareActivity(source);
		Bundle extras = null;
		final String fromClass = source.getClass().getName();
		trackOpen(fromClass);
		// Matching is on the exact class name, so a subclass of any of these screens gets no
		// extras and the start intent goes out without a fragment tag.
		if (HomeActivity.class.getName().equals(fromClass)) {
			extras = buildHomeBundle((HomeActivity) source);

		} else if (AllDocumentActivity.class.getName().equals(fromClass)) {
			extras = LaunchHelper.buildFragmentSwitchBundle(null, null,
					".alldocument", null);

		} else if (BrowserFoldersActivity.class.getName().equals(fromClass)) {
			extras = LaunchHelper.buildFragmentSwitchBundle(null, null,
					".browsefolders", null);
			// The folder list is refreshed before leaving, and any failure there is swallowed so
			// navigation still proceeds.
			try {
				((BrowserFoldersActivity) source).refreshFileList();
			} catch (Exception e) {
			}

		} else if (SCFolderActivity.class.getName().equals(fromClass)) {
			extras = LaunchHelper.buildFragmentSwitchBundle(null, null,
					".shortcutfolderPad", null);
		}

		Intent homeIntent = LaunchHelper.createStartIntent(source);
		homeIntent.putExtra("INTENT_CREATE_TIME", System.currentTimeMillis());
		if (extras != null) {
			homeIntent.putExtras(extras);
		}
		source.startActivity(homeIntent);
	}

	private static void trackOpen(String fromClass) {
	}

	public static boolean isHomeSwitchNeeded(final Context context) {
		// StartRouterActivity sets OpenManager's closing flag true when it routes a pad launch, so
		// this is true only when that recorded form differs from the current device form and the
		// app is not in the foreground.
		return OpenManager.getInstance().isClosing() != DeviceUtil.isPad(context)
				&& !OfficeApplication.getInstanceFromBase().isForeground();
	}
}
