package cn.norvavio.work.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.norvavio.work.base.R;

/**
 * The app's common dialogs: no network (retry), sign in again, server changes.
 */
public class DialogUtils {

    private static DialogInterface.OnClickListener run(final Runnable action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action != null) {
                    action.run();
                }
            }
        };
    }

    private static AlertDialog.Builder builder(Context context, int message) {
        return new AlertDialog.Builder(context).setMessage(message);
    }

    /**
     * Tells that there is no network; "Retry" runs the action again.
     */
    public static void showDialogAndRun(Activity activity, Runnable action) {
        if (activity.isFinishing()) {
            return;
        }
        builder(activity, R.string.public_no_network)
                .setPositiveButton(R.string.public_retry, run(action))
                .setNegativeButton(R.string.public_cancel, null)
                .show();
    }

    public static Dialog createReLoginDialog(Activity activity, Runnable action) {
        return builder(activity, R.string.public_relogin_message)
                .setCancelable(false)
                .setPositiveButton(R.string.public_relogin, run(action))
                .create();
    }

    public static void showReLoginDialog(Activity activity, Runnable action) {
        if (!activity.isFinishing()) {
            createReLoginDialog(activity, action).show();
        }
    }

    public static void showTokenErrorDialog(Activity activity, Runnable action) {
        if (!activity.isFinishing()) {
            builder(activity, R.string.public_token_error)
                    .setPositiveButton(R.string.public_relogin, run(action))
                    .setNegativeButton(R.string.public_cancel, null)
                    .show();
        }
    }

    public static Dialog createBlacklistDialog(Activity activity, Runnable action) {
        return builder(activity, R.string.public_blacklist)
                .setCancelable(false)
                .setPositiveButton(R.string.public_ok, run(action))
                .create();
    }

    public static Dialog createStoreSpaceDialog(Activity activity) {
        return builder(activity, R.string.public_store_space_full)
                .setPositiveButton(R.string.public_ok, null)
                .create();
    }

    public static Dialog createServerHostChangeDialog(Activity activity) {
        return builder(activity, R.string.public_server_changed)
                .setPositiveButton(R.string.public_ok, null)
                .create();
    }

    /**
     * Asks before a new server address is taken; "OK" runs the action.
     */
    public static void showServerSaveDialog(Activity activity, Runnable action) {
        builder(activity, R.string.server_set_save_confirm)
                .setPositiveButton(R.string.public_ok, run(action))
                .setNegativeButton(R.string.public_cancel, null)
                .show();
    }

    /**
     * No installed app opens the document.
     */
    public static void showDownloadOfficeDialog(Context context) {
        builder(context, R.string.public_download_office)
                .setPositiveButton(R.string.public_ok, null)
                .show();
    }
}
