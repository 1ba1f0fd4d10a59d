/*
 * Application-wide entry point for in-app upgrades, tying together version checks, downloads,
 * installs and the upgrade dialogs. It delegates checks to UpgradeChecker and downloads to
 * AppDownloader, and shares state through UpgradePrefs, which UpgradeReceiver also updates when a
 * download finishes. getDownloadedFile, needsDownload, clearDownloads and installDownloadedApk all
 * work from the download path that UpgradeReceiver stores after a completed download.
 */
package cn.norvavio.work.base.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.Md5Utils;
import cn.norvavio.work.base.PackageUtil;
import cn.norvavio.work.base.upgrade.callback.UpgradeListener;
import cn.norvavio.work.base.upgrade.model.UpgradeInfo;
import cn.norvavio.work.base.widget.CustomDialog;

import java.io.File;
import java.util.Calendar;

public class UpgradeManager {

    final UpgradeChecker checker;
    final AppDownloader downloader;
    /**
     * Always the application context, taken in getInstance, so the singleton holds no Activity;
     * dialogs instead use the context passed to each call.
     */
    final Context context;

    static volatile UpgradeManager instance = null;

    /**
     * Double-checked locking on the volatile instance; the context from the first call is the one
     * kept, and later calls' contexts are unused.
     */
    public static UpgradeManager getInstance(Context context) {
        if (null == instance) {
            synchronized (UpgradeManager.class) {
                if (null == instance) {
                    instance = new UpgradeManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private UpgradeManager(Context context) {
        this.context = context;
        checker = new UpgradeChecker();
        downloader = new AppDownloader();
    }

    /**
     * Deletes every file ending in .apk directly inside dir, without entering subfolders; a null
     * listing or a failed delete is swallowed by the catch.
     */
    private void deleteApks(File dir) {
        try {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File file: files) {
                    if (!TextUtils.isEmpty(file.getName()) && file.getName().endsWith(".apk")) {
                        file.delete();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void setCurrentVersion(String version) {
        UpgradeConfig.currentVersion = version;
    }

    /**
     * Shared by the three show methods: a null or empty message falls back to the default string,
     * and the positive button runs the action before dismissing. Each caller adds its own negative
     * button.
     */
    private CustomDialog buildDialog(String msg, Context context, final Runnable runnable) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText(R.string.upgrade_dialog_title);
        if (TextUtils.isEmpty(msg)) {
            dialog.setMessage(context.getResources()
                    .getString(R.string.upgrade_dialog_default_msg));
        }
        else {
            dialog.setMessage(msg);
        }

        dialog.setPositiveButton(
            R.string.upgrade_dialog_update,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != runnable) {
                        runnable.run();
                    }
                    dialog.dismiss();
                }
            }
        );

        return dialog;
    }

    /**
     * Null when no path is stored or the stored file no longer exists, so callers need not check
     * exists themselves.
     */
    private File getDownloadedFile() {
        String filePath = UpgradePrefs.getDownloadPath();
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (null == file || !file.exists()) {
            return null;
        }

        return file;
    }

    public void checkForUpdate(UpgradeListener listener) {
        checker.checkForUpdate(listener);
    }

    public void showUpdateDialog(String msg, Context context, final Runnable runnable) {
        CustomDialog dialog = buildDialog(msg, context, runnable);
        dialog.setNegativeButton(
            R.string.public_cancel,
            null
        );

        dialog.show();
    }

    public void showUpdateDialogWithCancel(
            String msg, Context context, final Runnable runnable, final Runnable cancelAction) {
        CustomDialog dialog = buildDialog(msg, context, runnable);
        dialog.setNegativeButton(
            R.string.public_cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != cancelAction) {
                        cancelAction.run();
                    }
                    dialog.dismiss();
                }
            }
        );

        dialog.show();
        // Runs right after show, so the stored dialog-shown flag reads false while this dialog is
        // open; UpgradeReceiver sets it to true before installing.
        UpgradePrefs.setDialogShown(false);
    }

    public void setDialogShown(boolean shown) {
        UpgradePrefs.setDialogShown(shown);
    }

    /**
     * Compares the calendar year first, then the day of year, in the device time zone. A
     * never-stored time of 0 falls in 1970 and so yields true; a stored time from earlier today
     * yields false.
     */
    public boolean isLastCheckOnEarlierDay() {
        long lastCheckTime = UpgradePrefs.getLastUpgradeTime();
        Calendar lastCheckCal = Calendar.getInstance();
        lastCheckCal.setTimeInMillis(lastCheckTime);

        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(System.currentTimeMillis());

        boolean differentYear = lastCheckCal.get(Calendar.YEAR) != calNow.get(Calendar.YEAR);
        return (differentYear)
            ? differentYear
            : lastCheckCal.get(Calendar.DAY_OF_YEAR) != calNow.get(Calendar.DAY_OF_YEAR);
    }

    public boolean needsDownload(UpgradeInfo info) {
        File file = getDownloadedFile();
        // True when nothing is downloaded or the file's MD5 differs from info.md5, ignoring letter
        // case; a matching file lets the earlier download be reused.
        return null == file || !Md5Utils.md5OfFile(file).equalsIgnoreCase(info.md5);
    }

    public void downloadUpdate(UpgradeInfo info) {
        downloader.download(context, info);
    }

    public boolean isChecking() {
        // Reads the static flag, so it reflects the most recent check whichever checker started
        // it.
        return UpgradeChecker.checking;
    }

    public boolean isNewerThanCurrent(String remote) {
        return UpgradeChecker.isOlderVersion(UpgradeConfig.currentVersion, remote);
    }

    public void showExitDialog(String msg, Context context,
        final Runnable runnable, final Runnable cancelAction) {
        CustomDialog dialog = buildDialog(msg, context, runnable);
        dialog.setNegativeButton(
            R.string.upgrade_dialog_exit,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != cancelAction) {
                        cancelAction.run();
                    }
                    dialog.dismiss();
                }
            }
        );

        dialog.show();
        UpgradePrefs.setDialogShown(false);
    }

    public boolean isDialogShown() {
        return UpgradePrefs.isDialogShown();
    }

    public UpgradeInfo getCachedInfo() {
        return UpgradePrefs.getUpgradeInfo();
    }

    public void installDownloadedApk() {
        // Uses the stored download path; UpgradeReceiver checks the MD5 and the signature before
        // it calls this.
        PackageUtil.installApk(context, UpgradePrefs.getDownloadPath());
    }

    public void clearDownloads() {
        File file = getDownloadedFile();
        if (null != file) {
            // Clears every APK in the folder holding the last stored download, not only that file;
            // with no stored file, nothing is deleted.
            deleteApks(file.getParentFile());
        }
    }
}
