/*
 * Static helpers that interpret ResultBase errors: detecting code 40100100 and opening the error
 * dialog for it, filling error fields from a JSON body, and choosing display text.
 */
package cn.norvavio.work.addressbook.task;

import cn.norvavio.work.addressbook.R;
import android.text.TextUtils;

import cn.norvavio.work.addressbook.network.utils.GsonHelper;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.util.ErrorDialogHelper;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;

public class ResultErrors {

    public static boolean handleTokenExpired(int errorCode) {
        boolean result = false;
        // Only this exact code matches; the dialog opens as a side effect, and true tells callers
        // to stop delivery.
        if (errorCode == 40100100){
            result = true;
            ErrorDialogHelper.showErrorDialog();
        }
        return result;
    }

    public static boolean isTokenExpired(ResultBase resultBase) {
        return  resultBase != null && resultBase.getErrorCode() == 40100100;
    }

    /**
     * Returns false for a null result or status 200, otherwise true. Code and message are copied
     * from the JSON only when it is non-empty and parses to a non-null object.
     */
    public static <T extends ResultBase> boolean applyErrorJson(T result, String json) {
        if (result == null || result.getStatusCode() == 200)
            return false;

        if (TextUtils.isEmpty(json))
            return true;

        ResultBase error = GsonHelper.getExposeGson().fromJson(json, ResultBase.class);

        if (error == null)
            return true;
        else {
            result.setErrorCode(error.getErrorCode());
            result.setErrorMessage(error.getErrorMessage());
            return true;
        }
    }

    public static String getErrorText(ResultBase resultBase) {
        if (resultBase == null)
            return null;

        // Two codes map to localized strings; any other code uses the result's own message, which
        // may be null.
        switch (resultBase.getErrorCode()) {
            case 40000800:
                return BaseApplication.getInstance().getString(R.string.error_department_not_found);
            case 40001600:
                return BaseApplication.getInstance().getString(R.string.error_company_member_not_found);
            default:
                return resultBase.getErrorMessage();
        }
    }

}
