/*
 * Keeps one static request code for the process, 2000 until changed. handleDocumentsIntent sets it
 * to 2010 when the intent is flagged as coming from the documents component.
 */
package cn.norvavio.moffice.main.common;

import android.content.Intent;

public class RequestCodeHolder {

    private static int requestCode = 2000;

    public static void setRequestCode(int requestCode) {
        RequestCodeHolder.requestCode = requestCode;
    }

    public static void handleDocumentsIntent(Intent intent) {
        if (intent != null) {
            if (intent.getBooleanExtra("IS_FROM_DOCUMENTS_COMPONENT", false)) {
                setRequestCode(2010);
            }
            // The flag is removed whether it was true or false. Handling the same intent twice
            // cannot apply it again, and a false flag leaves the earlier code untouched.
            intent.removeExtra("IS_FROM_DOCUMENTS_COMPONENT");
        }
    }
}
