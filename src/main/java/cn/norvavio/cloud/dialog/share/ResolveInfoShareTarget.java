/*
 * Wraps a resolved activity as a share target, exposing its label, icon, package and activity
 * name. It also carries a sort order that the constructor computes once from the activity class
 * name.
 */
package cn.norvavio.cloud.dialog.share;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.norvavio.cloud.dialog.ShareTarget;

public class ResolveInfoShareTarget implements ShareTarget {

  private ResolveInfo resolveInfo;
  private int priority;

  public ResolveInfoShareTarget(ResolveInfo resolveInfo) {
    this.resolveInfo = resolveInfo;
    computePriority(this.resolveInfo);
  }

  /**
   * Two exact class names, matched ignoring case, get 2 and 4. Names containing "mail" or "gm" get
   * 6, and names containing "Clipboard" get 8; both checks are case-sensitive. Any other name uses
   * its length, so a 20-character name gets 20 and a name shorter than 8 characters can outrank
   * the fixed values. A null or empty name gets 255.
   */
  private void computePriority(ResolveInfo resolveInfo) {
    String activityName = resolveInfo.activityInfo.name;
    if ("com.tencent.mm.ui.tools.ShareImgUI".equalsIgnoreCase(activityName)) {
      priority = 2;
    } else if ("com.tencent.mobileqq.activity.JumpActivity".equalsIgnoreCase(activityName)) {
      priority = 4;
    } else if (!TextUtils.isEmpty(activityName)) {
      if (activityName.contains("mail") || activityName.contains("gm")) {
        priority = 6;
      } else if (activityName.contains("Clipboard")) {
        priority = 8;
    } else {
        priority = activityName.length();
      }
    } else {
      priority = 255;
    }
  }

  @Override
  public int getSortOrder() {
    return priority;
  }

  @Override
  public String loadLabel(PackageManager pm) {
    return resolveInfo.loadLabel(pm).toString();
  }

  @Override
  public Drawable loadIcon(PackageManager pm) {
    return resolveInfo.loadIcon(pm);
  }

  @Override
  public String getPackageName() {
    return resolveInfo.activityInfo.packageName;
  }

  @Override
  public String getActivityName() {
    return resolveInfo.activityInfo.name;
  }

}
