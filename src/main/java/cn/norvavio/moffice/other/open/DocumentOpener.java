/*
 * Opens a document path in the app's own editor or viewer activities, or hands it to the system
 * viewer when no internal activity fits. openDocument and openDocumentFromManager fill in defaults
 * and call openDocumentFull. That method checks the path, checks the spreadsheet or presentation
 * module on that market build, and asks StartIntentBuilder for an intent. openResolved may send
 * the intent or path through RoamingManager, whose callback re-enters launchActivity with the
 * resolved path. launchActivity loads the target's module and starts the activity on the main
 * thread through startOpenActivity. The static toastSuppressed flag is shared by every call and
 * silences later "not supported" toasts.
 */
package cn.norvavio.moffice.other.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.DexLoader;
import cn.norvavio.moffice.other.bean.LabelRecord;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.ThemeColors;
import cn.norvavio.moffice.other.contextmenu.ClickTracker;
import cn.norvavio.moffice.other.RoamingManager;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.other.util.PermissionUtil;
import cn.norvavio.moffice.other.util.RunnableUtil;
import cn.norvavio.moffice.other.util.DexLoaderManager;
import cn.norvavio.moffice.main.common.progress.TransitionDialogs;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.TemplateInfo;

import java.io.File;

public class DocumentOpener {
    static final String LOG_TAG = null;
    /**
     * Only ever set to true in this class, after a missing-module message. Once set, every "not
     * supported" toast here stays silent for the rest of the process. The file-not-found toast
     * still shows.
     */
    private static boolean toastSuppressed = false;

    /**
     * Returns true only when startActivity did not throw. A path whose MIME type FileUtil cannot
     * give, or one no installed app handles, yields false and a "not supported" toast unless
     * suppressed. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer.
     */
    public static boolean openWithSystemViewer(Context context, String path) {
        boolean opened = false;
        File file = new File(path);
        String mimeType = FileUtil.getMimeType(file);
        if (mimeType != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            intent.putExtra("openfile", true);
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            try {
                context.startActivity(intent);
                opened = true;
            } catch (ActivityNotFoundException e) {
                if (!toastSuppressed) {
                    ToastUtil.showToastText(context, context.getText(R.string.documentmanager_nosupport), Toast.LENGTH_SHORT);
                }
            }
        } else if (!toastSuppressed) {
            ToastUtil.showToastText(context, context.getText(R.string.documentmanager_nosupport), Toast.LENGTH_SHORT);
        }
        return opened;
    }

    /**
     * Passes openPlainText as false and keeps the caller's animate flag.
     */
    public static boolean openDocument(Context context, String path, boolean fallbackToSystem, TemplateInfo template, boolean animate) {
        return openDocumentFromManager(context, path, fallbackToSystem, template, animate, false);
    }

    public static boolean openDocumentFromManager(Context context, String path, boolean fallbackToSystem, TemplateInfo template, boolean animate, boolean openPlainText) {
        // Fills in: keep the calling activity, mark the open as from the document manager, no
        // animation rectangle, no reload encoding, no extra bundle, no HTML reload.
        return openDocumentFull(context, path, fallbackToSystem, template, animate, false, true, null, openPlainText, null, null, false);
    }

    /**
     * True means the open was started or handed to roaming resolution. False covers a null path, a
     * file that is not there (its message is shown), a missing module loader, no intent, and the
     * system-viewer fallback even when that viewer did start.
     */
    public static boolean openDocumentFull(Context context, String path, boolean fallbackToSystem, TemplateInfo template, boolean animate, boolean closeActivity, boolean fromDocumentManager, RectF animRect, boolean openPlainText, String reloadEncoding, Bundle extras, boolean reloadHtml) {
        if (path == null) {
            return false;
        }
        // This check runs before any module check, so a missing file only ever shows the not-found
        // message.
        if (!new File(path).exists()) {
            ToastUtil.showToastResWithDuration(context, R.string.public_fileNotExist, Toast.LENGTH_SHORT);
            return false;
        }
        // On that market build, spreadsheets need the plugin loader and presentations need the
        // secondary loader. If getting either gives null or throws, the update message shows and
        // later "not supported" toasts are suppressed.
        if (VersionManager.isWomarket()) {
            LabelRecord.ActivityType activityTypeForPath = OfficeApplication.getInstanceFromBase().getActivityTypeForPath(path);
            if (activityTypeForPath == LabelRecord.ActivityType.ET) {
                try {
                    if (DexLoaderManager.getInstance(context).getPluginLoader() == null) {
                        toastSuppressed = true;
                        Toast.makeText(context, R.string.public_updatejar, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (Exception e) {
                    toastSuppressed = true;
                    Toast.makeText(context, R.string.public_updatejar, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (activityTypeForPath == LabelRecord.ActivityType.PPT) {
                try {
                    if (DexLoaderManager.getInstance(context).getSecondaryLoader() == null) {
                        toastSuppressed = true;
                        Toast.makeText(context, R.string.public_updatejar, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (Exception e2) {
                    toastSuppressed = true;
                    Toast.makeText(context, R.string.public_updatejar, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // The uri and file arguments are null and fromWidget is false, so the builder relies on
        // path alone unless a template is given.
        Intent intent = StartIntentBuilder.generateStartIntent2(context, path, template, animate, null, false, fromDocumentManager, closeActivity, animRect, null, openPlainText, reloadHtml);
        if (intent != null) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            // Written even when reloadEncoding is null. Because it comes after the caller's
            // extras, it overrides any TXT_RELOAD_ENCODING key in them.
            intent.putExtra("TXT_RELOAD_ENCODING", reloadEncoding);
            return openResolved(context, intent, path);
        } else if (fallbackToSystem) {
            // The viewer's own result is dropped. This branch returns false even when the system
            // viewer did start.
            openWithSystemViewer(context, path);
            return false;
        } else if (toastSuppressed) {
            return false;
        } else {
            ToastUtil.showToastText(context, context.getText(R.string.documentmanager_nosupport), Toast.LENGTH_SHORT);
            return false;
        }
    }

    /**
     * True whenever the key is present, whatever its value. buildStartIntent adds it only for
     * editable writer templates.
     */
    private static boolean isTemplateEdit(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("TEMPLATEEDIT")) {
            return false;
        }
        return true;
    }

    /**
     * Template-edit intents skip roaming and launch directly. A new-document intent, or a path
     * RoamingManager flags as roaming, is handed to RoamingManager when the context is an
     * Activity, and true returns at once before any activity starts. With a non-Activity context,
     * those cases fall through to a direct launch with the original path.
     */
    private static boolean openResolved(Context context, final Intent intent, final String path) {
        RoamingManager.Callback callback = new RoamingManager.Callback<String>() {
            @Override
            public void onResult(String resolvedPath) {
                // An empty or null resolved path means the file could not be obtained, so nothing
                // is started.
                if (TextUtils.isEmpty(resolvedPath)) {
                    ToastUtil.showToastResWithDuration(context, R.string.public_fileNotExist, Toast.LENGTH_SHORT);
                    return;
                }
                // Replaces the FILEPATH the builder set. For spreadsheets, the action value is
                // also pointed at the resolved path.
                intent.putExtra("FILEPATH", resolvedPath);
                LabelRecord.ActivityType activityTypeForPath = OfficeApplication.getInstanceFromBase().getActivityTypeForPath(resolvedPath);
                if (LabelRecord.ActivityType.ET == activityTypeForPath) {
                    intent.putExtra("cn.norvavio.moffice.spreadsheet.ActionValue", resolvedPath);
                }
                DocumentOpener.launchActivity(context, intent, resolvedPath);
            }
        };
        if (!isTemplateEdit(intent)) {
            if (RoamingManager.isNewDocumentIntent(intent)) {
                if (context instanceof Activity) {
                    RoamingManager.openIntent((Activity) context, intent, callback);
                    return true;
                }
            } else if (RoamingManager.checkRoaming(context, path)) {
                if (context instanceof Activity) {
                    RoamingManager.openPath((Activity) context, path, callback);
                    return true;
                }
            }
        }
        return launchActivity(context, intent, path);
    }

    /**
     * Returns false for a disk-full flag from the builder, or for an editor class while multidex
     * is broken. Otherwise it returns true, including under the monkey flag, where nothing is
     * started. The start is asynchronous: true means the module load was requested, not that the
     * activity opened.
     */
    private static boolean launchActivity(final Context context, final Intent intent, final String path) {
        if (intent.getBooleanExtra("isNoSpaceLeftException", false)) {
            // The Runnable is run directly, so the dialog is built and shown on the calling
            // thread.
            new Runnable() {
                @Override
                public void run() {
                    Dialog createOkDialog = ThemeColors.createOkDialog(context, context.getString(R.string.public_loadDocumentLackOfStorageError), null);
                    createOkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                // Only an open that came from the document manager finishes the
                                // calling Activity when the dialog closes.
                                if (extras.getBoolean("FLAG_FROMDOCUMENTMANAGER") && (context instanceof Activity)) {
                                    Activity activity = (Activity) context;
                                    activity.finish();
                                }
                            }
                        }
                    });
                    createOkDialog.show();
                }
            }.run();
            return false;
        } else {
            // Needs a component on the intent. Every non-null intent from buildStartIntent has a
            // class name set.
            final String className = intent.getComponent().getClassName();
            // The multidex check blocks only the writer, PDF, spreadsheet and presentation
            // activity classes, not the document manager start activity.
            if (PermissionUtil.isMultidexBroken() && (className.startsWith("cn.norvavio.moffice.writer") || className.startsWith("cn.norvavio.moffice.pdf") || className.startsWith("cn.norvavio.moffice.spreadsheet.multiactivity.Spreadsheet") || className.startsWith("cn.norvavio.moffice.presentation.multiactivity.Presentation"))) {
                PermissionUtil.showError(context, context.getString(R.string.public_multidex_error, new Object[]{context.getString(R.string.public_app_name)}));
                return false;
            } else if (VersionManager.hasMonkeyFlag()) {
                return true;
            } else {
                // The activity is started on the main thread once its module is loaded
                DexLoader.loadDexFor(className, context, RunnableUtil.wrap(context, new Runnable() {
                    @Override
                    public void run() {
                        // The load callback may arrive on any thread, so the start is posted to
                        // the main looper unless it is already there.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            DocumentOpener.startOpenActivity(context, intent, path);
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    DocumentOpener.startOpenActivity(context, intent, path);
                                }
                            });
                        }
                    }
                }));
            }
        }
        return true;
    }

    /**
     * Records the click for an Activity context, puts the path under OpenFile, starts the
     * activity, turns off the window animation for an Activity, then begins the transition dialog.
     */
    private static void startOpenActivity(Context context, Intent intent, String path) {
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }
        if (activity != null) {
            ClickTracker.reportActivityClick((Activity) context);
        }
        if (intent != null) {
            // getExtras gives a copy, so the updated bundle must be put back before startActivity,
            // or OpenFile would be lost.
            Bundle extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putString("OpenFile", path);
            intent.putExtras(extras);
            context.startActivity(intent);
            if (activity != null) {
                // Zero for both enter and exit animations turns off the default activity
                // transition, leaving the transition to TransitionDialogs.
                activity.overridePendingTransition(0, 0);
            }
            TransitionDialogs.startTransition(context, intent);
        }
    }
}
