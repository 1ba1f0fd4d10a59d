/*
 * Shows the login error dialog on the main thread, but only when a session exists and the dialog
 * is not already showing.
 */
package cn.norvavio.work.base.contacts.addressbook.util;

import android.os.Handler;
import android.os.Looper;

import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.RequestErrorDialog;

public class ErrorDialogHelper {
    /**
     * Bound to the main looper, so the posted runnable runs on the UI thread no matter which
     * thread calls showErrorDialog.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static void showErrorDialog() {
        // Without a session the method returns without showing anything.
        if (SessionStorage.getSession() == null) {
            return;
        }
        if (!RequestErrorDialog.isShowing()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RequestErrorDialog.showLoginError();
                }
            });
        }
    }
}
