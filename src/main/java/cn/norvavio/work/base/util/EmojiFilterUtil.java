package cn.norvavio.work.base.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters that refuse emoji (and, for names, characters a name may not hold), running a
 * callback (a toast) when they refuse.
 */
public class EmojiFilterUtil {

    private static final String FORBIDDEN_CHARS = "\\/:*?\"<>|";

    public static boolean containsEmoji(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = Character.codePointAt(text, i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        int type = Character.getType(cp);
        return cp >= 0x1F000 || type == Character.SURROGATE || type == Character.OTHER_SYMBOL
                && (cp >= 0x2600 && cp <= 0x27BF || cp >= 0x2B00 && cp <= 0x2BFF);
    }

    public static InputFilter createEmojiFilter(final Runnable onRefused) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (containsEmoji(source.subSequence(start, end))) {
                    if (onRefused != null) {
                        onRefused.run();
                    }
                    return "";
                }
                return null;
            }
        };
    }

    public static InputFilter createFilter(Runnable onRefused) {
        return createEmojiFilter(onRefused);
    }

    public static InputFilter forbiddenCharFilter(final Runnable onRefused) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence input = source.subSequence(start, end);
                boolean refused = containsEmoji(input);
                for (int i = 0; !refused && i < input.length(); i++) {
                    refused = FORBIDDEN_CHARS.indexOf(input.charAt(i)) >= 0;
                }
                if (refused) {
                    if (onRefused != null) {
                        onRefused.run();
                    }
                    return "";
                }
                return null;
            }
        };
    }
}
