/*
 * Starts the app's document screens from an existing Activity. Every launcher asks
 * OfficeApplication.isForeground() and picks the *Select variant of a screen when it is true,
 * otherwise the plain screen. It then packs its options as intent extras and starts the screen for
 * a result with request code 30. init sets the application's foreground state and environment
 * before these launchers run. createOpenIntent makes the same choice but leaves starting to the
 * caller.
 */
package cn.norvavio.moffice.main.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.norvavio.moffice.main.framework.BaseActivity;
import cn.norvavio.moffice.main.local.filebrowser.AllDocumentActivity;
import cn.norvavio.moffice.main.local.filebrowser.BrowserFoldersActivity;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.open.phone.OpenActivity;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.AppEnvironment;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.activity.AllDocumentSelectActivity;
import cn.norvavio.moffice.other.activity.BrowserFoldersSelectActivity;
import cn.norvavio.moffice.other.activity.OpenSelectActivity;

public class ActivityLauncher {

    /**
     * Readies the office screens as a picker: the screens it opens run in select mode and hand
     * the chosen file back.
     */
    public static void init(Context context) {
        // Any Throwable from either call is swallowed. If setForegroundState fails,
        // AppEnvironment.init is skipped and the caller is not told.
        try {
            OfficeApplication.getInstance(context).setForegroundState(1);
            AppEnvironment.init(context.getApplicationContext());
        } catch (Throwable t) {
        }
    }

    public static void startBrowserFolders(Context context, int type) {
        // The context must be an Activity, because it is cast to one to call
        // startActivityForResult; an application context throws ClassCastException.
        Class<?> activityClass = OfficeApplication.getInstanceFromBase().isForeground() ? BrowserFoldersSelectActivity.class : BrowserFoldersActivity.class;
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_BROWSER_TYPE_ID", type);
        // HomeSelectActivity is 1 on both folder-browser paths and 0 in startAllDocumentsByType;
        // startAllDocuments does not set it at all.
        intent.putExtra("HomeSelectActivity", 1);
        intent.setClassName(context, activityClass.getName());
        ((Activity) context).startActivityForResult(intent, 30);
    }

    public static void startBrowserFoldersWithAttribute(Context context,
            int type,
            FileAttribute attribute,
            String rootPathName, String title) {
        Class<?> activityClass = OfficeApplication.getInstanceFromBase().isForeground() ? BrowserFoldersSelectActivity.class : BrowserFoldersActivity.class;
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_BROWSER_TYPE_ID", type);
        intent.putExtra("HomeSelectActivity", 1);
        // The attribute travels as an intent extra, so FileAttribute must be a type that
        // Intent.putExtra accepts, Serializable or Parcelable.
        intent.putExtra("ACTIVITY_BROWSER_FILE_ATTRIBUTE", attribute);
        intent.putExtra("ACTIVITY_BROWSER_FILE_ROOT_PATH_NAME", rootPathName);
        intent.putExtra("ACTIVITY_BROWSER_FILE_TITLE", title);
        intent.setClassName(context, activityClass.getName());
        ((Activity) context).startActivityForResult(intent, 30);
    }

    public static void startAllDocuments(Context context, boolean isEnterSearchMode) {
        Class<?> activityClass = OfficeApplication.getInstanceFromBase().isForeground() ? AllDocumentSelectActivity.class : AllDocumentActivity.class;
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", isEnterSearchMode);
        intent.setClassName(context, activityClass.getName());
        ((Activity) context).startActivityForResult(intent, 30);
        // The search event is sent only when search mode is entered, after the start is requested,
        // and is tagged with the current activity's name.
        if (isEnterSearchMode) {
            StatBroadcaster.sendEventWithValue("public_home_search", BaseActivity.getCurrentActivityName());
        }
    }

    public static void startOpenActivity(Context context) {
        Class<?> activityClass = OfficeApplication.getInstanceFromBase().isForeground() ?
                OpenSelectActivity.class : OpenActivity.class;
        // Unlike the other launchers, this one names the class in the Intent constructor, which
        // sets the same component as setClassName.
        Intent intent = new Intent(context, activityClass);
        // FLAG_ACTIVITY_NEW_TASK is added only for the plain OpenActivity, never for
        // OpenSelectActivity.
        if (activityClass == OpenActivity.class) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ((Activity) context).startActivityForResult(intent, 30);
    }

    public static void startAllDocumentsByType(Context context, int type) {
        Class<?> activityClass = OfficeApplication.getInstanceFromBase().isForeground() ? AllDocumentSelectActivity.class : AllDocumentActivity.class;
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_ALLDOC_FILE_TYPE", type);
        intent.putExtra("HomeSelectActivity", 0);
        intent.setClassName(context, activityClass.getName());
        ((Activity) context).startActivityForResult(intent, 30);
    }

    public static Intent createOpenIntent(Context context) {
        // Returns the intent without starting it or adding any extras, so callers can add their
        // own.
        Class<?> activityClass = OfficeApplication.getInstanceFromBase().isForeground() ? OpenSelectActivity.class : OpenActivity.class;
        return new Intent(context, activityClass);
    }

    public static void warmUp(Context context) {

    }

}
