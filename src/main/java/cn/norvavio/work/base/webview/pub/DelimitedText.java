package cn.norvavio.work.base.webview.pub;

import android.text.TextUtils;

// Helpers for text that ends with a token enclosed by two delimiter characters.
public class DelimitedText {
    public static char delimiter = '\u0001';

    public DelimitedText() {
    }

    public static boolean endsWithDelimiter(String text) {
        return TextUtils.isEmpty(text)?false:text.length() > 2 && text.charAt(text.length() - 1) == delimiter;
    }

    public static String extractToken(String text) {
        if(endsWithDelimiter(text)) {
            for(int i = text.length() - 2; i >= 0; --i) {
                if(text.charAt(i) == delimiter) {
                    return text.substring(i + 1, text.length() - 1);
                }
            }
        }

        return null;
    }
}
