/*
 * Builds the Intent that starts the app's start activity, and the extras Bundle that asks for a
 * switch to a given home fragment and child fragment. Both are static helpers with no state beyond
 * a constant.
 */
package cn.norvavio.moffice.other.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LaunchHelper {

    private static long delayMillis = 4000;

    /**
     * Targets the activity by class-name string and marks the launch with INTENT_START_FROM_DOC.
     * The task-on-home flag is added only when shouldClearTask() is true.
     */
    public static Intent createStartIntent(Context context) {
        Intent intent = new Intent();
        if (shouldClearTask()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        }
        intent.setClassName(context, "cn.norvavio.moffice.main.StartPublicActivity");
        intent.putExtra("INTENT_START_FROM_DOC", true);
        return intent;
    }

    /**
     * Writes into the caller's Bundle when one is given, so that Bundle is changed in place. Null
     * arguments become empty strings, which means every key is always present.
     */
    public static Bundle buildFragmentSwitchBundle(Bundle extras, String filePath,
            String homeFragmentTag, String childFragmentTag) {
        Bundle bundle = extras;
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (filePath == null) {
            filePath = "";
        }
        if (homeFragmentTag == null) {
            homeFragmentTag = "";
        }
        if (childFragmentTag == null) {
            childFragmentTag = "";
        }
        bundle.putString("MULTIDOC_FLAG_FILEPATH", filePath);
        bundle.putString("ACTION_TYPE", "AC_TYPE_FRAGMENT_SWITCH");
        bundle.putString("KEY_HOME_FRAGMENT_TAG", homeFragmentTag);
        bundle.putString("KEY_HOME_FRAGMENT_CHILD_TAG", childFragmentTag);
        bundle.putBoolean("IS_FROM_DOCUMENTS_COMPONENT", true);
        return bundle;
    }

    public static boolean shouldClearTask() {
        return false;
    }
}
