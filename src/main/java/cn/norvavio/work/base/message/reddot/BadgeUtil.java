/*
 * Clamps a badge count and hands it, with the notification, to a launcher-specific badger chosen
 * from the current home-screen package. The badger is cached in a static field. The home package
 * resolved on the first call therefore decides the badger for the rest of the process, even if the
 * default home app later changes.
 */
package cn.norvavio.work.base.message.reddot;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class BadgeUtil {

    public static final String TAG = BadgeUtil.class.getSimpleName();
    private static Badger badger;

    public static void updateBadge(Notification notification, int id, Context context, int num, int count) {
        // Badge count is kept within 0..99
        if (count > 0) {
            // For example, 150 becomes 99 and 7 stays 7, while zero and negative counts take the
            // else branch and become 0.
            count = Math.max(0, Math.min(count, 99));
        } else {
            count = 0;
        }

        String currentHomePackage = getHomePackage(context);
        Log.d(TAG, "currentHomePackage:" + currentHomePackage);

        if (badger == null) {
            badger = BadgerType.forHomePackage(currentHomePackage);
        }

        badger.sendBadge(context, notification, id, num, count);
    }

    public static void clearBadge(Context context) {
        // Passes a null notification, id 0 and count 0 through the same clamping and badger path
        // as a normal update.
        updateBadge(null, 0, context, 0, 0);
    }


    private static String getHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the default activity for the MAIN/HOME intent, and returns an empty package
        // name when nothing resolves.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null ? resolveInfo.activityInfo.packageName : "";
    }
}
