/*
 * Starts the activity whose class name the KEY_HOME_OTHER_ACTIVITY_NAME extra holds, and stamps
 * the new intent with its creation time.
 */
package cn.norvavio.moffice.main.local.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public class HomeOtherActivityLauncher {
    public static final boolean launchOther(Activity activity) {
        final Intent intent = activity.getIntent();
        if (intent != null) {
            String actName = intent
                    .getStringExtra("KEY_HOME_OTHER_ACTIVITY_NAME");
            // The extra is blanked before the check, so a request is used once and a later call
            // with the same intent returns false.
            intent.putExtra("KEY_HOME_OTHER_ACTIVITY_NAME", "");
            if (!TextUtils.isEmpty(actName)) {
                Intent otherIntent = new Intent();
                otherIntent.setClassName(activity, actName);
                otherIntent.putExtra("INTENT_CREATE_TIME",System.currentTimeMillis());
                activity.startActivity(otherIntent);
                return true;
            }
        }
        return false;
    }
}
