/*
 * Finishes as soon as it is created, leaving its task with no activity.
 */
package cn.norvavio.work.base.exit;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
