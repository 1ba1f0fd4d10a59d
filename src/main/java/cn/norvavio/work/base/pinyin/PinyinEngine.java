package cn.norvavio.work.base.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a text into tokens for sorting and search: Latin letters and digits as they are, each
 * Chinese character with its pinyin (ICU's Han-Latin transliteration), everything else unknown.
 */
public class PinyinEngine {

    public static class PinyinToken {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The text as given. */
        public String source;
        /** Its Latin spelling: the pinyin of a Chinese character, else the source. */
        public String target;
    }

    private static PinyinEngine instance;

    private final Transliterator withTone = Transliterator.getInstance("Han-Latin");
    private final Transliterator plain = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized PinyinEngine getInstance() {
        if (instance == null) {
            instance = new PinyinEngine();
        }
        return instance;
    }

    /**
     * @param joinLatin a run of Latin letters and digits makes one token, else one token a letter
     * @param tone      pinyin keeps its tone marks
     */
    public ArrayList<PinyinToken> parse(String text, boolean joinLatin, boolean tone) {
        ArrayList<PinyinToken> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            PinyinToken token = new PinyinToken();
            if (isLatin(c)) {
                int end = i + 1;
                while (joinLatin && end < text.length() && isLatin(text.charAt(end))) {
                    end++;
                }
                token.type = PinyinToken.LATIN;
                token.source = text.substring(i, end);
                token.target = token.source;
                i = end;
            } else {
                token.source = String.valueOf(c);
                if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                    token.type = PinyinToken.PINYIN;
                    token.target = (tone ? withTone : plain).transliterate(token.source).trim();
                } else {
                    token.type = PinyinToken.UNKNOWN;
                    token.target = token.source;
                }
                i++;
            }
            tokens.add(token);
        }
        return tokens;
    }

    private static boolean isLatin(char c) {
        return c < 0x80 && Character.isLetterOrDigit(c);
    }
}
