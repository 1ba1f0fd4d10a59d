/*
 * Factories for EditText filters on file names: one rejects a typed forbidden character and shows
 * a toast, the other caps length at 100 and shows a toast when the cap is reached.
 */
package cn.norvavio.cloud.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.LengthLimitFilter;

public class InputFilters {

    public static InputFilter createInvalidCharFilter(final Context context) {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String c = source.toString();
                if (!TextUtils.isEmpty(c)) {
                    // matches requires the whole inserted text to be one character from the set,
                    // so only single-character input is rejected, while a pasted string containing
                    // such a character passes. Returning "" drops the insertion.
                    if (c.matches("[/*/:\"?“<>|]")) {
                        ToastUtil.showToastRes(context, R.string.cloud_invalid_name);
                        return "";
                    }
                }
                return source;
            }
        };
    }

    public static InputFilter createLengthLimitFilter(final Context context) {
        return new LengthLimitFilter(100, new LengthLimitFilter.OnLimitListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.showToastRes(context, R.string.cloud_file_name_much);
            }
        });
    }

}
