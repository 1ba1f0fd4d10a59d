/*
 * Computes match masks that show which characters of a search keyword match a text such as a
 * contact name. getMatchMask takes one of three paths: the text used as a case-insensitive regex
 * over the keyword, a pinyin-index match against patterns built from the normalized name, or a
 * pass over alternative pinyin groups. Each path fills a boolean array that is written out as a
 * string of "1" and "0" digits. PinyinIndexBuilder supplies name normalization, the pinyin index
 * and the marking helpers. escapeRegex and markMatches can also be called on their own.
 */
package cn.norvavio.work.addressbook;

import android.text.TextUtils;

import cn.norvavio.work.contact.database.PinyinIndexBuilder;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordMatcher {

    /**
     * Puts a backslash before each listed regex metacharacter; backslash is handled first so the
     * backslashes added for later characters are not doubled. For example "a.b" becomes "a\.b". A
     * null keyword throws.
     */
    public static String escapeRegex(String keyword) {
        String[] escapes = new String[] { "\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|" };
        for (String escape: escapes) {
            if (keyword.contains(escape)) {
                keyword =keyword.replace(escape,"\\"+escape);
            }
        }
        return keyword;
    }

    /**
     * Works only when the keyword passes the polyphone check; otherwise name is returned
     * unchanged. It keeps name's first character, then looks up each later keyword character in
     * namePinyin after position last and appends name's character at that index. It stops at the
     * first character that is not found or lies past the end of name. getMatchMask passes the mask
     * string as name, so the result is a subset of mask digits.
     */
    private static String pickMatchedChars(String name, String namePinyin, String keyword) {
        if (PinyinIndexBuilder.matchesPolyphone(keyword)) {
            StringBuilder builder = new StringBuilder();
            builder.append(name.charAt(0));
            int last = 1;
            for (int i = 1, length = keyword.length(); i < length; ++i) {
                String part =String.valueOf(keyword.charAt(i)).toLowerCase();
                int index;
                if (PinyinIndexBuilder.matchesPolyphone(part)) {
                    // A character that passes the polyphone check jumps to just after the next
                    // space in namePinyin instead of being searched for literally.
                    index = namePinyin.indexOf(" ", last) + 1;
                } else {
                    index = namePinyin.indexOf(part, last);
                }
                if (index > -1 && index < name.length()) {
                    builder.append(name.charAt(index));
                    last = index + 1;
                } else {
                    return builder.toString();
                }
            }
            return builder.toString();
        }
        return name;
    }

    // Builds a "1"/"0" mask over the matched characters, or "-1" when no mask was produced.
    public static String getMatchMask(String text, String keyword, boolean isNaturalOrder) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String newString = new String(text);
        // Only Latin-only texts that are not phone numbers can use the pinyin paths below.
        boolean isAsciiStr = !PinyinIndexBuilder.isPhoneNumber(newString) && PinyinIndexBuilder.isAllLatin(newString);

        String nameStr = PinyinIndexBuilder.normalizeName(newString);
        int length = 0;
        if (!TextUtils.isEmpty(nameStr)) {
            length = nameStr.length();
        }
        boolean[] marks = null;
        // When normalization changes the length, the escaped text is used as a regex over the
        // keyword, so the mask has one digit per keyword character. For example, text "Ab" against
        // keyword "xab" matches positions 1 and 2, which gives "011".
        if (!TextUtils.isEmpty(keyword) && length != text.length()) {
            String escapedText = escapeRegex(text);
            marks = new boolean[keyword.length()];
            markMatches(marks, keyword, escapedText);
            StringBuilder stringBuilder = new StringBuilder();
            if (marks == null) {
                stringBuilder.append("-1");
            } else {
                for (boolean b: marks) {
                    stringBuilder.append(b?"1":"0");
                }
            }
            return stringBuilder.toString();
        }
        StringBuilder regexBuilder = new StringBuilder();
        StringBuilder splitRegexBuilder = new StringBuilder();
        StringBuilder regexBuilder2 = new StringBuilder();
        // Spaces are removed so that each remaining character becomes one pattern step; a name
        // made only of spaces returns null.
        char[] chars = nameStr.replace(" ", "").toCharArray();
        if (chars.length <= 0) {
            return null;
        }
        // pattern2 lets each character be followed by one optional whitespace and any underscores.
        // pattern3 expects each later character to begin a new whitespace-separated word. pattern
        // allows any run of non-word, non-CJK characters between characters.
        for(int i = 0; i < chars.length; i++) {
            char c= chars[i];
            regexBuilder.append(c);
            regexBuilder.append("[\\s]?");
            regexBuilder.append("[_]*");
            if (i!=0) {
                splitRegexBuilder.append("[\\s]");
                splitRegexBuilder.append("(");
                splitRegexBuilder.append(c);
                splitRegexBuilder.append(")");
            }
            splitRegexBuilder.append("[^\\s]*[\\s]?");
            regexBuilder2.append("(");
            regexBuilder2.append(c);
            regexBuilder2.append(")");
            regexBuilder2.append("[^\\w\\d\\u4e00-\\u9fa5]*");
        }
        String regex = "(" + nameStr + ")";
        Pattern pattern = Pattern.compile(regexBuilder2.toString(), 38);
        Pattern pattern2 = Pattern.compile("([\\s]+" + regexBuilder.toString() + ")|(^" + regexBuilder.toString() + ")", 38);
        Pattern pattern3 = Pattern.compile("[\\s]+(" + chars[0] + ")" + splitRegexBuilder.toString() + "|(^" + chars[0] + ")" + splitRegexBuilder.toString(), 38);
        ArrayList<Integer> orders = new ArrayList<>();
        String pinyinIndex = PinyinIndexBuilder.toPinyinIndex(keyword, isNaturalOrder, orders);
        // The pinyin paths are used only when the first entry that toPinyinIndex wrote into orders
        // is 1 and the text is Latin-only.
        boolean usePinyin = orders.get(0) == 1 && isAsciiStr;
        // The '|'-separated groups are tried in order, and the first group that matches ends the
        // loop. If none matches, the marks of the last non-empty group remain.
        if ((usePinyin && pinyinIndex.indexOf(124) != -1)) {
            String[] pinyinGroups = pinyinIndex.split("\\|");
            marks = null;
            for (String group: pinyinGroups) {
                if (!TextUtils.isEmpty(group)) {
                    marks = new boolean[group.length()];
                    if(PinyinIndexBuilder.matchAndMark(marks, pattern2, pattern3, group)) {
                        break;
                    }
                }
            }
        } else if (usePinyin) {
            marks = new boolean[pinyinIndex.length()];
            PinyinIndexBuilder.matchAndMarkWithFallback(marks, pattern, pattern2, pattern3, pinyinIndex, usePinyin);
        } else {
            // Fallback path: the text is used as the regex over the keyword here without being
            // escaped, unlike the earlier length-mismatch branch.
            marks = new boolean[keyword.length()];
            markMatches(marks, keyword, text);
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (marks == null) {
            stringBuilder.append("-1");
        } else {
            for (boolean b: marks) {
                stringBuilder.append(b?"1":"0");
            }
        }
        // On the pinyin paths the digit string is narrowed by pickMatchedChars against the pinyin
        // index, so its length can differ from the array's.
        if (orders.get(0) == 1 && isAsciiStr) {
            return pickMatchedChars(stringBuilder.toString(), pinyinIndex, keyword);
        }
        return stringBuilder.toString();
    }

    // Marks every position of source that the regex matches, ignoring case.
    public static void markMatches(boolean[] matchMasks, String source, String toReplace) {
        // An empty regex or source leaves the array untouched. matchMasks must be at least as long
        // as source, because each index is a position in source.
        if (!TextUtils.isEmpty(toReplace) && !TextUtils.isEmpty(source)) {
            // toReplace is compiled as given, so callers must escape literal text before passing
            // it.
            Matcher matcher = Pattern.compile("(?i)" + toReplace).matcher(source);
            while (matcher.find()) {
                int begin = matcher.start();
                int end = matcher.end();
                while (begin < end) {
                    matchMasks[begin] = true;
                    begin++;
                }
            }
        }
    }
}
