package io.rong.imkit.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

/** Stand-in for the RongCloud IM kit's emoji spans: the system font draws emoji, so the text is kept as is. */
public final class AndroidEmoji {
    private AndroidEmoji() {
    }

    public static CharSequence ensure(String text) {
        return text;
    }

    public static Spannable ensure(Spannable text) {
        return text;
    }

    public static SpannableStringBuilder ensure(SpannableStringBuilder text) {
        return text;
    }
}
