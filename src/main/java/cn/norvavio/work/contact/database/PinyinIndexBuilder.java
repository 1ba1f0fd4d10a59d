package cn.norvavio.work.contact.database;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.norvavio.work.base.pinyin.PinyinEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pinyin forms of names for search: the pinyin index kept in name_pinyin (lower-case syllables
 * and Latin words, one space apart, e.g. "zhang san" for 张三), the search key of the full-text
 * index, the queries against both, and the marking of the matched characters. Chinese characters
 * are read by ICU's Han-Latin transliteration (PinyinEngine), one reading each, so an index has
 * no '|'-separated alternatives.
 */
public class PinyinIndexBuilder {

    public enum QueryFormatter {
        /** Every term matches as a prefix. */
        DEFAULT;

        String format(String term) {
            return term + "*";
        }
    }

    private static final Pattern HANZI = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]+$");
    private static final Pattern LATIN = Pattern.compile("^[\\x00-\\x7f]+$");
    private static final Pattern PINYIN = Pattern.compile("^[a-zA-Z\\s]+$");
    private static final Pattern NOT_NAME = Pattern.compile("[^\\w\\s\\u4e00-\\u9fa5]");

    /** A name with a Chinese character in it is matched through its pinyin. */
    public static boolean matchesPolyphone(String text) {
        return text != null && HANZI.matcher(text).find();
    }

    public static boolean containsHanzi(String text) {
        return matchesPolyphone(text);
    }

    public static boolean isPinyin(String text) {
        return text != null && PINYIN.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isAllLatin(String text) {
        return text != null && LATIN.matcher(text).matches();
    }

    /** Drops every character that is not a letter, digit, space or Chinese character. */
    public static String normalizeName(String name) {
        return name == null ? null : NOT_NAME.matcher(name).replaceAll("");
    }

    /**
     * The pinyin index of a name. orders gets 1 first when the name holds a Chinese character
     * (the index is pinyin), else 0. There is one reading per character, so the index is the same
     * in either order.
     */
    public static String toPinyinIndex(String name, boolean isNaturalOrder, List<Integer> orders) {
        StringBuilder sb = new StringBuilder();
        boolean hanzi = false;
        if (!TextUtils.isEmpty(name)) {
            for (PinyinEngine.PinyinToken token : PinyinEngine.getInstance().parse(name, true, false)) {
                String word = token.target.trim();
                if (token.type == PinyinEngine.PinyinToken.PINYIN) {
                    hanzi = true;
                } else if (token.type == PinyinEngine.PinyinToken.UNKNOWN) {
                    continue;
                }
                if (word.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(word.toLowerCase(Locale.ROOT));
                }
            }
        }
        orders.add(hanzi ? 1 : 0);
        return sb.toString();
    }

    /** Adds name_pinyin and name_type (1: a Chinese name) for the name held under column. */
    public static ContentValues fillPinyinValues(ContentValues values, String column, boolean isContact) {
        String name = values.getAsString(column);
        ArrayList<Integer> orders = new ArrayList<Integer>();
        values.put("name_pinyin", toPinyinIndex(name, true, orders));
        values.put("name_type", orders.get(0));
        return values;
    }

    /**
     * The text of multiple_hex_name: the hex code of each character in order (a Chinese filter
     * matches them as a phrase), then every tail of the word list joined, in full and by initials
     * ("zhangsan san", "zs s"), which a Latin filter matches by prefix.
     */
    public String getSearchKey(String name, boolean isContact) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        sb.append(toHex(name));
        String[] words = toPinyinIndex(name, true, new ArrayList<Integer>()).split(" ");
        for (int i = 0; i < words.length; i++) {
            StringBuilder full = new StringBuilder();
            StringBuilder initials = new StringBuilder();
            for (int j = i; j < words.length; j++) {
                if (words[j].length() > 0) {
                    full.append(words[j]);
                    initials.append(words[j].charAt(0));
                }
            }
            if (full.length() > 0) {
                sb.append(' ').append(full).append(' ').append(initials);
            }
        }
        return sb.toString();
    }

    private static String toHex(String text) {
        StringBuilder sb = new StringBuilder();
        String lower = text.toLowerCase(Locale.ROOT);
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (!Character.isWhitespace(c)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(String.format(Locale.ROOT, "%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * For a Latin filter, the MATCH argument (bound by the caller): its letters and digits as one
     * prefix term. Otherwise the condition itself: the filter's characters as a phrase of hex
     * codes, which holds hex digits only.
     */
    public static String buildQuery(String filter, QueryFormatter formatter, boolean isLatin) {
        if (isLatin) {
            String term = filter.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
            return formatter.format(term);
        }
        return "multiple_hex_name MATCH '\"" + toHex(filter) + "\"'";
    }

    /**
     * Marks the matched characters of text: the whole run that complete matches, else the first
     * letter of each word that firstChar matches. Returns whether either matched.
     */
    public static boolean matchAndMark(boolean[] marks, Pattern complete, Pattern firstChar, String text) {
        Matcher matcher = complete.matcher(text);
        if (matcher.find()) {
            for (int i = matcher.start(); i < matcher.end() && i < marks.length; i++) {
                if (!Character.isWhitespace(text.charAt(i))) {
                    marks[i] = true;
                }
            }
            return true;
        }
        return markGroups(marks, firstChar.matcher(text));
    }

    /**
     * A pinyin text is marked as matchAndMark does; any other text, or pinyin neither pattern
     * matches, by the characters that simple matches.
     */
    public static void matchAndMarkWithFallback(boolean[] marks, Pattern simple, Pattern complete,
            Pattern firstChar, String text, boolean usePinyin) {
        if (usePinyin && matchAndMark(marks, complete, firstChar, text)) {
            return;
        }
        markGroups(marks, simple.matcher(text));
    }

    private static boolean markGroups(boolean[] marks, Matcher matcher) {
        if (!matcher.find()) {
            return false;
        }
        for (int g = 1; g <= matcher.groupCount(); g++) {
            int start = matcher.start(g);
            if (start >= 0 && start < marks.length) {
                marks[start] = true;
            }
        }
        return true;
    }
}
