/*
 * Provides two exit paths. exitApp clears the force flag, sets the edition flag for one version
 * check, and hands the activity to the office context's exit handling. exitAppThen saves persisted
 * state, raises the exit, cleanup and restart flags, starts backup clearing and re-inits roaming,
 * then closes the activity before running the optional follow-up runnable.
 */
package cn.norvavio.moffice.main;

import android.app.Activity;

import cn.norvavio.moffice.main.lifecycle.BackupCleaner;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.RoamingManager;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.persist.PersistManagerHolder;
import cn.norvavio.moffice.other.persist.SettingsHolder;
import cn.norvavio.moffice.res.R;

public class AppExitHelper {
	public static void exitApp(final Activity activity) {
		ActivityStateManager.setForceFlag(false);
		if (VersionManager.getInstance().isMarubeni()) {
			SettingsHolder.getSettings().setEditionFlag(true);
		}
		OfficeApplication app = OfficeApplication.getInstanceFromBase();
		app.onActivityExit(activity);
	}

	public static void exitAppThen(final Activity activity, Runnable runnable) {
		cleanupAndExit(activity);
		if (runnable != null) {
			// Post process
			runnable.run();
		}
	}

	private static void cleanupAndExit(final Activity activity) {
		// Any exception in these steps is swallowed, so the activity is still closed even if
		// saving or flagging fails partway.
		try {
			PersistManagerHolder.getManager().save();

			SettingsHolder.getSettings().setExitFlag(true);

			SettingsHolder.getSettings().setCleanupFlag(true);
			SettingsHolder.getSettings().setRestartFlag(true);
			if (VersionManager.getInstance().isMarubeni()) {
				SettingsHolder.getSettings().setEditionFlag(true);
			}
			BackupCleaner.startClear();

			ActivityStateManager.setForceFlag(false);

			RoamingManager.init(activity);
		} catch (Exception e) {
		}
		activity.overridePendingTransition(0, R.anim.activity_exit);
		// A backgrounded app has its task moved back instead of being finished.
		boolean background = !OfficeApplication.getInstanceFromBase().isForeground();
		if (background) {
			activity.moveTaskToBack(true);
		} else {
			activity.finish();
		}
	}
}
