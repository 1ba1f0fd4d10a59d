/*
 * Acts on a desktop-shortcut Intent inside a host Activity: the Intent is parsed into
 * ShortcutInfo, an app shortcut shows the main-view progress when roaming is supported and on, and
 * a file shortcut opens its document or shows a file-missing dialog. A single error dialog is kept
 * and reused while it is showing, and cancel hides both the progress and that dialog.
 */
package cn.norvavio.moffice.other.open;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cn.norvavio.moffice.main.common.progress.ProgressManager;
import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.open.ShortcutHelper.ShortcutInfo;
import cn.norvavio.moffice.other.RoamingManager;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.resource.R;

/**
 * 处理快捷方式
 */
public class ShortcutDispatcher {
    private final Activity activity;

    public ShortcutDispatcher(Activity activity) {
        this.activity = activity;
    }

    private CustomDialog2 dialog = null;

    private void showErrorDialog(String caption) {
        // If the dialog is already on screen only its message changes; otherwise a new one is
        // built, so repeated errors never stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new CustomDialog2(activity);
            dialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses whichever dialog the field holds at click time, which is this one,
                    // since it is replaced only when not showing.
                    ShortcutDispatcher.this.dialog.dismiss();
                }
            });
            dialog.disableShownTracking();
        }
        dialog.setMessage(caption);
        dialog.show();
    }

    private void openMainView() {
        ProgressManager.showProgress(activity);
    }

    private void showFileNotExist() {
        showErrorDialog(activity.getString(R.string.documentmanager_fileNotExist));
    }

    private void clearPending() {
    }

    private void dismissAll() {
        ProgressManager.hideProgress(activity);
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Synchronized on this dispatcher; dispatch itself is not.
     */
    public synchronized void cancel() {
        dismissAll();
    }

    public void dispatch(Intent intent) {
        // intent must be non-null because fromIntent reads its extras; unparseable Intents and
        // unknown shortcut types are ignored.
        ShortcutInfo info = ShortcutInfo.fromIntent(intent);
        if (info == null)
            return;
        if (ShortcutHelper.isAppShortcut(info)) //点击的桌面图标快捷方式
        {
            if (RoamingManager.isRoamingSupported()) {
                if (RoamingManager.isRoamingOn()) {
                    // Progress or dialog already up is cleared first, so only one progress shows.
                    cancel();
                    openMainView();
                } else {
                    clearPending();
                }
            } else {
                if (!VersionManager.isForceLogin()) {
                    clearPending();
                }
            }
        } else if (ShortcutHelper.isFileShortcut(info)) //桌面文件快捷方式
        {
            // Existence is checked right before opening; a missing file gets the dialog instead of
            // an open attempt.
            if (FileUtil.fileExists(info.filePath)) {
                DocumentOpener.openDocument(activity, info.filePath, true, null, false);
            } else {
                showFileNotExist();
            }
        }
    }

}
