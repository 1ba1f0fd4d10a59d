/*
 * Ends the app's visible activities by starting ExitActivity in a new task that clears the
 * existing one.
 */
package cn.norvavio.work.base.exit;

import android.content.Intent;

import cn.norvavio.work.base.BaseApplication;

public class ExitHelper {

	public static void startExitActivity() {
		Intent intent = new Intent(BaseApplication.getInstance(), ExitActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		BaseApplication.getInstance().startActivity(intent);
	}
}
