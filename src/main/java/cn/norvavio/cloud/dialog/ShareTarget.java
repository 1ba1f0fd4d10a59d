/*
 * Describes one app activity that can receive shared text, with its label, icon and ordering key.
 */
package cn.norvavio.cloud.dialog;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public interface ShareTarget {
    String getActivityName();

    String getPackageName();

    Drawable loadIcon(PackageManager pm);

    String loadLabel(PackageManager pm);

    int getSortOrder();
}
