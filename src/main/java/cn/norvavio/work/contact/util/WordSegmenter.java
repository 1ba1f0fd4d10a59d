/*
 * Splits a name into tokens on spaces, dots and commas and copies them into the caller's array,
 * dropping the first token when it is in the skip-word list. The constructor turns four
 * comma-separated lists into upper-cased sets. It also records the locale, falling back to the
 * default when none is given, along with its lower-case language code and the length of the
 * longest phrase.
 */
package cn.norvavio.work.contact.util;

import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;

public class WordSegmenter {
    private final HashSet<String> skipWords;
    private final HashSet<String> ignoreWords;
    private final HashSet<String> phrases;
    private final HashSet<String> stopWords;
    private final Locale locale;
    private final String languageCode;
    private final int maxPhraseLength;
    private static final String JAPANESE_LANG = Locale.JAPANESE.getLanguage().toLowerCase();
    private static final String KOREAN_LANG = Locale.KOREAN.getLanguage().toLowerCase();
    private static final String CHINESE_LANG = Locale.CHINESE.getLanguage().toLowerCase();

    public WordSegmenter(String skipWords, String ignoreWords, String phrases, String stopWords, Locale defaultLocale) {
        this.skipWords = parseList(skipWords);
        this.ignoreWords = parseList(ignoreWords);
        this.phrases = parseList(phrases);
        this.stopWords = parseList(stopWords);
        // A null locale falls back to the JVM default at construction time; later changes to the
        // default do not affect this instance.
        this.locale = (defaultLocale == null) ? Locale.getDefault() : defaultLocale;
        this.languageCode = this.locale.getLanguage().toLowerCase();
        int maxLen = 0;

        // For example, phrases " Mc, Van Der" parse to {"MC", "VAN DER"}, which gives
        // maxPhraseLength 7.
        for (String phrase : this.phrases) {
            maxLen = phrase.length() > maxLen ? phrase.length() : maxLen;
        }
        this.maxPhraseLength = maxLen;
    }

    /**
     * Each item is trimmed and upper-cased, so lookups must upper-case the probe too, as segment
     * does. A null list yields an empty set.
     */
    private static HashSet<String> parseList(String string) {
        HashSet<String> set = new HashSet();
        if (string != null) {
            String[] array = string.split(",");
            for (int i = 0; i < array.length; i++) {
                set.add(array[i].trim().toUpperCase());
            }
        }
        return set;
    }

    // Copies the tokens of name into segments, dropping a leading skip word; returns the count.
    public int segment(String[] segments, String name) {
        int word_count = 0;

        if (name != null) {
            SegmentTokenizer token = new SegmentTokenizer(name);
            // Only the first token is checked. For example, with skip words "Mr" and name "Mr.
            // John Smith", the tokens are Mr, John and Smith, the cursor moves to 1 and the method
            // returns 2.
            if (token.cursor != token.count && this.skipWords.contains(token.tokens[token.cursor].toUpperCase())) {
                token.cursor++;
            }

            int i = token.cursor;
            while (i < token.count) {
                // segments must have room for up to 10 entries, the tokenizer's cap. Slots past
                // the returned count are left untouched.
                segments[word_count++] = token.tokens[i];
                i++;
            }
        }
        return word_count;
    }

    private static final String[] WORD_LIST = {"강전", "남궁", "독고", "동방", "망절", "사공", "서문", "선우", "소봉", "어금", "장곡", "제갈", "황보"};

    /**
     * Collects up to 10 word tokens from a string. Space delimiters are dropped, and each dot or
     * comma is recorded as a bit in dotFlags or commaFlags for the token just before it.
     */
    private static class SegmentTokenizer extends StringTokenizer {
        private final String[] tokens;
        private int cursor;
        private int dotFlags;
        private int commaFlags;
        private int count;

        public SegmentTokenizer(String string) {
            // Passing true returns the delimiters as tokens themselves, which lets the loop see
            // dots and commas.
            super(string, " .,", true);
            this.tokens = new String[10];

            // Stops after ten stored tokens, and the rest of the string is ignored.
            while (this.hasMoreTokens() && this.count < 10) {
                String token = this.nextToken();
                if (token.length() <= 0 || token.charAt(0) != ' ') {
                    // A dot after the third token sets bit 2. Before any token is stored, the
                    // count > 0 tests fail, so a leading '.' or ',' is kept as a token itself.
                    if (this.count > 0 && token.charAt(0) == '.') {
                        this.dotFlags |= 1 << this.count - 1;
                    } else if (this.count > 0 && token.charAt(0) == ',') {
                        this.commaFlags |= 1 << this.count - 1;
                    } else {
                        this.tokens[this.count++] = token;
                    }
                }
            }
        }
    }
}
