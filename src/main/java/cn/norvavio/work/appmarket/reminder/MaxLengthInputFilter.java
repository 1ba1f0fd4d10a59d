/*
 * Caps the length of edited text at maxLength chars. Each edit is trimmed to the room left after
 * the replaced range is taken out. The listener set through setOnLimitListener is called whenever
 * the incoming text does not fit.
 */
package cn.norvavio.work.appmarket.reminder;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter {
    public interface OnLimitExceededListener {
        public void onLimitExceeded();
    }

    private int maxLength;
    private OnLimitExceededListener listener;

    public MaxLengthInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setOnLimitListener(OnLimitExceededListener l) {
        listener = l;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left once the replaced range dest[dstart, dend) is taken out. For example, with
        // maxLength 512, 510 chars present and nothing replaced, left is 2; pasting 5 chars fires
        // the listener and keeps only the first 2.
        int left = maxLength - (dest.length() - (dend - dstart));

        if (left < (end - start)) {
            listener.onLimitExceeded();
        }

        if (left <= 0) {
            return "";
        } else if (left < end - start) {
            // Take care of surrogate pairs
            int newEnd = start + left;
            CharSequence lastChar = source.subSequence(newEnd - 1, newEnd);
            boolean isHighSurrogate = Character.isHighSurrogate(lastChar.charAt(0));
            // Cutting right after a high surrogate would split a pair, so one more char is dropped
            // and the whole pair is left out.
            if (isHighSurrogate) {
                left--;
            }
            return source.subSequence(start, start + left);
        } else {
            // keep original
            return null;
        }
    }
}
