/*
 * Static helpers for file-name and path strings, file-size labels, random digit strings and
 * String.format calls. Null handling differs between them: most return "", -1 or null for null
 * input, but removeExtension and getExtensionName throw NullPointerException.
 */
package cn.norvavio.moffice.other;

import java.io.File;
import java.util.Random;

public class StringUtils {
    private static final char HEX_DIGITS[] = "0123456789ABCDEF"
            .toCharArray();
    static char PUNCTUATION_CHARS[] = {
            '!', '$', '%', '(', ')', ',', '.', ':', ';', '>', '?', '[', ']', '{', '}', '\u00a2', '\u00a3',
            '\u00a5', '\u00a8', '\u00b0', '\u00b7', '\u02c7', '\u02c9', '\u2013', '\u2014', '\u2015', '\u2016',
            '\u2018', '\u2019', '\u201c', '\u201d', '\u2022', '\u2025', '\u2026', '\u2027', '\u2030', '\u2032',
            '\u2033', '\u2035', '\u203a', '\u2103', '\u2236', '\u2574', '\u3001', '\u3002', '\u3003', '\u3008',
            '\u3009', '\u300a', '\u300b', '\u300c', '\u300d', '\u300e', '\u300f', '\u3010', '\u3011', '\u3014',
            '\u3015', '\u3016', '\u3017', '\u301d', '\u301e', '\ufe30', '\ufe31', '\ufe33', '\ufe34', '\ufe35',
            '\ufe36', '\ufe37', '\ufe38', '\ufe39', '\ufe3a', '\ufe3b', '\ufe3c', '\ufe3d', '\ufe3e', '\ufe3f',
            '\ufe40', '\ufe41', '\ufe42', '\ufe43', '\ufe44', '\ufe4f', '\ufe50', '\ufe51', '\ufe52', '\ufe54',
            '\ufe59', '\ufe5a', '\ufe5b', '\ufe5c', '\ufe5d', '\ufe5e', '\uff01', '\uff02', '\uff04', '\uff05',
            '\uff07', '\uff08', '\uff09', '\uff0c', '\uff0e', '\uff1a', '\uff1b', '\uff1f', '\uff3b', '\uff3d',
            '\uff40', '\uff5b', '\uff5c', '\uff5d', '\uff5e', '\uff64', '\uffe0', '\uffe1', '\uffe5', '@', '~', '#',
            '^', '&', '_', '+', '-', '=', '\'', '\u20ac', '\ufe49'
    };

    /**
     * Uses the default locale, so decimal separators in results from formatFileSize follow the
     * device settings.
     */
    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int i = filename.lastIndexOf(47);
        if (i == -1) {
            return filename.lastIndexOf(92);
        }
        return i;
    }

    public static int lastSeparatorIndex(String filename, int endIndexInclusive) {
        if (filename == null) {
            return -1;
        }
        // '/' is preferred and a backslash is searched only when no '/' occurs at or before
        // endIndexInclusive. In "a\b/c\d" the result is 3, the slash's index, even though a
        // backslash comes later.
        int i = filename.lastIndexOf('/', endIndexInclusive);
        if (i == -1) {
            return filename.lastIndexOf('\\', endIndexInclusive);
        }
        return i;
    }

    public static String getNameWithoutExtension(String filename) {
        if (filename == null || filename.length() == 0) {
            return "";
        }
        int index = filename.lastIndexOf(File.separator);
        int end = filename.length();
        if (index >= 0) {
            index++;
        } else {
            index = 0;
        }
        int dot = filename.lastIndexOf(46);
        // The searched character only counts when it lies after the last separator, is not at
        // index 0 and is not the final character. Otherwise the whole last segment is returned, so
        // a leading-dot name keeps its dot.
        if (dot <= 0 || dot < index || dot >= filename.length() - 1) {
            dot = end;
        }
        return filename.substring(index, dot);
    }

    /**
     * A path with no separator is returned unchanged. Otherwise everything before the last
     * separator is returned, which is an empty string for an entry directly under the root.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int separatorIndex = indexOfLastSeparator(path);
        if (separatorIndex != -1) {
            path = path.substring(0, separatorIndex);
        }
        return path;
    }

    public static String getSuffix(String file) {
        if (file == null) {
            return "";
        }
        int dot = file.lastIndexOf(46);
        if (dot > 0 && dot < file.length() - 1) {
            return file.substring(dot + 1);
        }
        return "";
    }

    public static String removeExtension(String filename) {
        // Cuts at the last "." anywhere in the string. "a.tar.gz" gives "a.tar" and ".bashrc"
        // gives "", unlike getNameWithoutExtension.
        int i = filename.lastIndexOf(".");
        if (i != -1) {
            return filename.substring(0, i);
        }
        return filename;
    }

    public static String getExtensionName(String filename) {
        int dot = filename.lastIndexOf(46);
        int len = filename.length();
        // A match at the final character gives "", and a match at index 0 still returns the rest,
        // unlike getSuffix.
        if (dot == -1 || dot == len - 1) {
            return "";
        }
        return filename.substring(dot + 1, len);
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int idx = indexOfLastSeparator(path);
        int len = path.length();
        if (idx != -1) {
            // When the last separator is the final character, the name is the segment between the
            // previous separator and it. With no earlier separator it is everything before the
            // trailing one, and a lone separator of length 1 is returned as is.
            if (idx == len - 1) {
                int prevIdx = lastSeparatorIndex(path, idx - 1);
                if (prevIdx == -1) {
                    return len == 1 ? path : path.substring(0, idx);
                } else {
                    return path.substring(prevIdx + 1, idx);
                }
            } else {
                return path.substring(idx + 1);
            }
        }
        return path;
    }

    public static String randomDigits(int len) {
        char numbers[] = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            int r = random.nextInt();
            // Math.abs(Integer.MIN_VALUE) is still negative and would give a negative array index,
            // so that one value is mapped to 0. A len of zero or less gives "".
            if (r == Integer.MIN_VALUE)
                r = 0;
            buffer.append(numbers[Math.abs(r) % numbers.length]);
        }
        return buffer.toString();
    }

    /**
     * Sizes are in bytes, with 1024 per step. 100 gives "0.1KB" (values under 0.1 KB are raised to
     * 0.1), 1536 gives "1KB" because whole kilobytes are truncated, and 3145728 gives "3.0MB".
     * Negative input gives "-".
     */
    public static String formatFileSize(double size) {
        String result;
        if (size < 0) {
            result = "-";
        } else if (size == 0) {
            result = "0B";
        } else {
            double tempSize = size / (1024);
            if (tempSize < 1024) {
                result = tempSize < 1
                        ? format("%.1fKB", (tempSize < 0.1) ? 0.1 : tempSize)
                        : format("%dKB", (int) tempSize);
            } else if ((tempSize / 1024) < 1024) {
                result = format("%.1fMB", tempSize / 1024);
            } else {
                result = format("%.1fGB", (tempSize / 1024) / 1024);
            }
        }
        return result;
    }
}
