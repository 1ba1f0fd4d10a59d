/*
 * Measures and limits display width for names. Chars in CJK, general punctuation and
 * full/halfwidth blocks count as 2 units and everything else as 1. The GB2312 byte count is
 * offered as an alternative measure. Forbidden-character tables are checked by binary search.
 * createNameFilters chains three filters in order: the emoji filter, the forbidden-character
 * filter and MaxWidthFilter. Each filter reports through one FilterCallback method.
 */
package cn.norvavio.work.base.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TextWidthUtil {
	
	/**
	 * Must stay sorted ascending, because isForbiddenChar uses Arrays.binarySearch on it.
	 */
	private static int[] forbiddenChars = new int[] {
		34, 37, 38, 42, 47, 58, 59, 60, 62, 63, 92, 124
	};
	/**
	 * Must stay sorted ascending for the binary search in isFileForbiddenChar.
	 */
	private static int[] forbiddenFileChars = new int[] {
		34, 42, 47, 58, 60, 62, 63, 92, 124
	};
	/**
	 * Sorted ascending as Arrays.binarySearch in isSurrogateUnit requires.
	 */
	private static int[] emojiCodeUnits = new int[] {
		0xD83D, 0xDE04
	};
	
	public static boolean isCjkChar(char input) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(input);
		if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
				|| (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
				|| (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
				|| (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
			return true;
		}
		return false;
	}
	
	public static boolean isForbiddenChar(int codepoint) {
		return Arrays.binarySearch(forbiddenChars, codepoint) >= 0;
	}
	
	public static boolean isFileForbiddenChar(int codepoint) {
		return Arrays.binarySearch(forbiddenFileChars, codepoint) >= 0;
	}

	/**
	 * Re-decoding the GB2312 bytes as ISO-8859-1 gives one char per byte, so temp.length() is the
	 * byte count. At least 4 bytes are required: "abc" fails and "abcd" passes. If the encoding is
	 * unavailable, the rule falls back to at least 2 chars.
	 */
	public static boolean isValidLength(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		try {
			String temp = new String(name.getBytes("gb2312"), "iso-8859-1");
			if (temp.length() < 4) {
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (name.length() < 2) {
				return false;
			}
		}
		return true;
	}
	
	private static int countWidth(String s) {
		int count = 0;
		if (!TextUtils.isEmpty(s)) {
			for(int i = 0; i < s.length(); i++) {
				char sgl = s.charAt(i);
				if(isCjkChar(sgl))
					count += 2;
				else
					count += 1;
			}
		}
		return count;
	}
	
	/**
	 * Stops at the first char that pushes the width over the limit and keeps only the chars before
	 * it. For example, "中文" with width 3 reaches 2 and then 4 at index 1, so it becomes "中". Null
	 * or empty input is returned unchanged.
	 */
	public static String truncateToWidth(String input, int width) {
		if (!TextUtils.isEmpty(input)) {
			int count = 0;
			int i = 0;
			for (i = 0; i < input.length(); i++) {
				if (isCjkChar(input.charAt(i)))
					count += 2;
				else
					count += 1;
				if (width < count) {
					break;
				}
			}
			if (width < count)
				input = input.substring(0, i);
		}
		return input;
	}
	
	/**
	 * Returns the GB2312 byte count. countWidth is used only when that encoding is unsupported.
	 */
	public static int widthOf(String input) {
		try {
			String newString = new String(input.getBytes("gb2312"), "iso-8859-1");
			return newString.length();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return countWidth(input);
		}
	}
	
	public static class MaxWidthFilter implements InputFilter {

        private int maxWidth;
        
        private Runnable truncatedCallback;
        
        public MaxWidthFilter(int maxWidth, Runnable truncateRun) {
            this.maxWidth = maxWidth;
            truncatedCallback = truncateRun;
        }
        
        /**
         * An empty input returns 0 whatever the range. Otherwise the widths of chars from start to
         * end-1 are summed.
         */
        private int measureWidth(CharSequence input, int start, int end) {
        	if (input.length() == 0) {
        		return 0;
        	}
        	int width = 0;
        	for (int i = start; i < end; i++) {
        		if (isCjkChar(input.charAt(i))) {
        			width += 2;
        		} else {
        			width += 1;
        		}
        	}
        	return width;
        }
        
        /**
         * Adds widths until they exceed keep, then steps back one index to drop the char that
         * overflowed. For example, "ab" from 0 with keep 1 stops at j=2 and steps back to 1. A
         * trailing high surrogate is also dropped.
         */
        private int findTruncateIndex(CharSequence source, int start, int end, int keep) {
        	int width = 0;
	    	int j;
        	for (j = start; j <= end; j++) {/*--Start of Char measure and clamp*/
    			if (width > keep) {
    				break;
    			}
				if (isCjkChar(source.charAt(j))) {
					width += 2;
				} else {
					width += 1;
				}
			}
    		if (width > keep) {
    			j -= 1;
    		}
    		if (j > start && Character.isHighSurrogate(source.charAt(j - 1))) {
    			j--;
    		}/*--End of Char measure and clamp*/
    		return j;
        }
        
        private void notifyTruncated() {
        	if (truncatedCallback != null) {
        		truncatedCallback.run();
        	}
        }
        
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) { /*--累加剩余宽度，看能否容纳该新字符--*/
			// The room left is maxWidth minus the width of dest without the replaced span. With
			// maxWidth 10 and a 6-unit dest, inserting leaves 4.
			int keep = maxWidth - (measureWidth(dest, 0, dest.length()) - measureWidth(dest, dstart, dend));
			if (keep <= 0) {
				notifyTruncated();
				return "";
			} else if (keep >= measureWidth(source, start, end)) {
				// null accepts the source unchanged. The other two branches call the truncation
				// callback before rejecting or trimming.
				return null;
			} else {
				notifyTruncated();
				int pos = findTruncateIndex(source, start, end, keep);
				if (pos <= 0)
					return "";
				else
					return source.subSequence(start, start + pos);
			}
		}
	}
	
	public interface FilterCallback {
		public void onSpecialChar();
		public void onForbiddenChar();
		public void onOverflow();
	}
	
	/**
	 * A single forbidden char rejects the whole inserted text rather than stripping just that
	 * char. runnable must be non-null for that path. Otherwise the source is returned as is, which
	 * keeps it unchanged.
	 */
	public static InputFilter forbiddenCharFilter(final Runnable runnable) {
		return new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (!TextUtils.isEmpty(source)) {
					for (int i = start; i < end; i++) {
						int codePointAt = source.charAt(i);
						if (isForbiddenChar(codePointAt)) {
							runnable.run();
							return "";
						}
					}
				}
				return source;
			}
		};
	}
	
	/**
	 * Android applies InputFilters in array order, each to the previous filter's output, so width
	 * is measured after special and forbidden chars are removed. The callback may be null.
	 */
	public static InputFilter[] createNameFilters(int maxWidth, final FilterCallback callback) {
		return new InputFilter[] {
				EmojiFilterUtil.createEmojiFilter(new Runnable() {
					
					@Override
					public void run() {
						if (callback != null) {
							callback.onSpecialChar();
						}
					}
				}),
				forbiddenCharFilter(new Runnable() {
					
					@Override
					public void run() {
						if (callback != null) {
							callback.onForbiddenChar();
						}
					}
				}),
				new MaxWidthFilter(maxWidth, new Runnable() {
					
					@Override
					public void run() {
						if (callback != null) {
							callback.onOverflow();
						}
					}
				}) };
	}
	
	/**
	 * True only for the two code units listed in emojiCodeUnits.
	 */
	public static boolean isSurrogateUnit(int codeUnit) {
		return Arrays.binarySearch(emojiCodeUnits, codeUnit) >= 0;
	}

}
