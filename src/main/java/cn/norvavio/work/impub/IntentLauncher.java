package cn.norvavio.work.impub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.norvavio.work.base.log.Logger;

/**
 * 打开会话窗口
 */
public final class IntentLauncher {

    /**
     * Checking resolveActivity first avoids ActivityNotFoundException. The context should be an
     * Activity, because the intent does not set FLAG_ACTIVITY_NEW_TASK.
     */
    private static boolean startActivitySafely(Context context, Intent intent) {
        boolean hasReceiver = context.getPackageManager().resolveActivity(intent, 0) != null;
        if (hasReceiver) {
            context.startActivity(intent);
        } else {
            Logger.log("unable to start Activity " + intent.toString());
        }
        return hasReceiver;
    }

    /**
     * 打开会话窗口
     */
    public static boolean openConversation(Context context, String type, String id, String title) {
        // rong://{packageName}/conversation/{type}?targetId={targetId}&title={title}
        Uri conversationUri = Uri.parse("rong://" + context.getPackageName())
                                     .buildUpon()
                                     .appendPath("conversation")
                                     .appendPath(type.toLowerCase())
                                     .appendQueryParameter("targetId", id)
                                     .appendQueryParameter("title", title)
                                     .build();
        return startActivitySafely(context, new Intent(Intent.ACTION_VIEW, conversationUri));
    }
}
