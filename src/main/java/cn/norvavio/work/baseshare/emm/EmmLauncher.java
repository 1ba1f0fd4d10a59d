/*
 * Forwards an activity's launch to another activity and finishes the current one, using
 * FLAG_ACTIVITY_FORWARD_RESULT so the target's result reaches the original caller. Intents in this
 * scheme carry EMM_SDK_FLAG set to 1 and a nested contact bundle, which may name the destination
 * package and class or a photo file path. The remaining helpers set results or read these extras.
 */
package cn.norvavio.work.baseshare.emm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class EmmLauncher {

    private static String        flagExtra        = "EMM_SDK_FLAG";
    private static int           flagValue        = 1;
    private static String        contactExtra     = "EMM_CONTACT";
    private static String        fromPackageExtra = "fromPKG";
    private static String        toClassExtra     = "toClass";
    private static String        photoPathExtra   = "EMM_PHOTO_FILE_PATH";

    public static final String TAG = EmmLauncher.class.getSimpleName();

    public static void cancelResult(Activity activity) {
        activity.setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Does nothing unless the contact bundle exists, names both a package and a class, and the
     * resolved activity passes the exported check.
     */
    public static void redirectToTarget(Activity activity, Intent intent) {
        Bundle contactBundle = intent.getBundleExtra(contactExtra);
        Intent target = new Intent();
        if (contactBundle == null) {
            return;
        }
        if (TextUtils.isEmpty(contactBundle.getString(fromPackageExtra)) || TextUtils.isEmpty(contactBundle.getString(toClassExtra))) {
            return;
        }

        target.setClassName(contactBundle.getString(fromPackageExtra), contactBundle.getString(toClassExtra));
        if (!isExportedActivity(activity, target.getComponent())) {
            return;
        }
        // The routing keys are removed so that the forwarded contact bundle carries only the
        // payload.
        contactBundle.remove(toClassExtra);
        contactBundle.remove(fromPackageExtra);
        target.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        target.putExtra(contactExtra, contactBundle);
        // Marks the outgoing intent so that isEmmIntent returns true in the target.
        target.putExtra(flagExtra, flagValue);
        activity.startActivity(target);
        activity.finish();
        Log.e(TAG, target.getComponent().getClassName() + target.getExtras().toString());
    }

    private static boolean isExportedActivity(Activity activity, ComponentName component) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(component, 0);
            return info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * Copies every extra of the incoming intent onto the given target, then forwards and finishes
     * as redirectToTarget does, without the routing or exported checks.
     */
    public static void launchWithExtras(Activity activity, Intent target, Intent intent) {
        target.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        if (intent.getExtras() != null) {
            target.putExtras(intent.getExtras());
        }
        activity.startActivity(target);
        activity.finish();
        Log.e(TAG, target.getComponent().getClassName() + String.valueOf(target.getExtras()));
    }

    /**
     * A missing flag reads as 0 and a null intent returns false, so only an intent whose flag
     * equals 1 qualifies.
     */
    public static boolean isEmmIntent(Intent intent) {
        if (intent == null)
            return false;
        else {
            return flagValue == intent.getIntExtra(flagExtra, 0);
        }
    }

    public static Bundle getContactBundle(Intent intent) {
        return intent.getBundleExtra(contactExtra);
    }

    /**
     * Sets RESULT_OK with the given intent as data but does not finish the activity.
     */
    public static void finishWithResult(Activity activity, Intent intent) {
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Returns null when the intent has no extras or no contact bundle.
     */
    public static String getPhotoFilePath(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bundle contactBundle = extras.getBundle(contactExtra);
            if (contactBundle != null) {
                return contactBundle.getString(photoPathExtra);
            }
        }
        return null;
    }
}
