package cn.norvavio.cloud.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.norvavio.cloud.dialog.ShareTarget;
import cn.norvavio.cloud.dialog.share.ResolveInfoShareTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * The share intent for a link's text, and the installed apps that take it.
 */
public class ShareHelper {

    public static Intent createShareIntent(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static List<ShareTarget> findShareTargets(Intent intent, Context context) {
        List<ShareTarget> targets = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            targets.add(new ResolveInfoShareTarget(info));
        }
        return targets;
    }
}
