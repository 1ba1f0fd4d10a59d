/*
 * Wraps text between a start marker character and an end marker character. It also finds those
 * markers in a character sequence, so a scanner can check for a start at one index and then search
 * for the matching end.
 */
package io.rong.imkit.utils;

import android.text.TextUtils;

public class ReferenceTextUtil {
    private static final String TAG = "RefrenceTextSpannable";

    public static String obtainRefrenceText(String text) {
        return REFRENCETEXT_PREFIX + text + REFRENCETEXT_SUFFIX;
    }

    private static final char REFRENCETEXT_PREFIX_CHARACTER = 0x17;
    private static final char REFRENCETEXT_SUFFIX_CHARACTER = 0x19;

    private static final String REFRENCETEXT_PREFIX = String.valueOf(REFRENCETEXT_PREFIX_CHARACTER);
    private static final String REFRENCETEXT_SUFFIX = String.valueOf(REFRENCETEXT_SUFFIX_CHARACTER);

    /**
     * Empty or null text gives false; otherwise i must be a valid index into text.
     */
    public static boolean isRefrenceTextSpannableBegin(CharSequence text, int i) {
        if (TextUtils.isEmpty(text)) return false;
        char pre = text.charAt(i);
        return pre == REFRENCETEXT_PREFIX_CHARACTER;
    }

    /**
     * Returns the index of the first end marker at or after start, or -1 for empty text or no
     * marker. For example, on the result of obtainRefrenceText("ab") with start 0 it returns 3.
     */
    public static int ensureRefrenceTextSpannableEnd(CharSequence text, int start) {
        if (!TextUtils.isEmpty(text)){
            int len = text.length();
            for (int i = start; i < len; i++) {
                if (text.charAt(i) == REFRENCETEXT_SUFFIX_CHARACTER) {
                    return i;
                }
            }
        }
        return -1;
    }


}
