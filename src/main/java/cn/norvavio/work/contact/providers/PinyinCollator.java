/*
 * Builds sort keys that order strings by the Chinese-locale collator at primary strength, after
 * dropping every character that is not a letter or digit. The collators are created lazily under a
 * lock and cached in static fields. getSortKey hex-encodes the collation key bytes so the key can
 * be stored as a string.
 */
package cn.norvavio.work.contact.providers;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;

import cn.norvavio.work.contact.util.HexEncoder;

public class PinyinCollator {
	private static Locale cachedLocale;
	private static RuleBasedCollator strengthCollator;
	private static RuleBasedCollator diacriticCollator;

	private static final Object lock = new Object();

	private static void ensureCollators() {
		Locale locale = Locale.CHINA;
		// The locale is fixed to Locale.CHINA, so the collators are built on the first call and
		// reused after that.
		if (!locale.equals(cachedLocale)) {
			cachedLocale = locale;
			strengthCollator = (RuleBasedCollator) Collator.getInstance(locale);
			// Primary strength ignores accent and case differences; canonical decomposition makes
			// composed and decomposed forms compare equal.
			strengthCollator.setStrength(Collator.PRIMARY);
			strengthCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);

			diacriticCollator = (RuleBasedCollator) Collator
					.getInstance(locale);
			diacriticCollator.setStrength(Collator.SECONDARY);
		}
	}

	/**
	 * Moves letters and digits to the front of a copy of the chars; for example, "A-b c1" becomes
	 * "Abc1". Returns the same instance when nothing was removed, and s must not be null.
	 */
	public static String stripNonAlphanumeric(String s) {
		char[] buf = s.toCharArray();
		int count = 0;
		for (int i = 0; i < buf.length; i++) {
			char c = buf[i];
			if (Character.isLetterOrDigit(c)) {
				buf[count] = c;
				count++;
			}
		}
		if (count != buf.length) {
			return new String(buf, 0, count);
		} else {
			return s;
		}
	}

	private static RuleBasedCollator getCollator() {
		synchronized (lock) {
			ensureCollators();
			return strengthCollator;
		}
	}

	/** Hex-encoded primary-strength collation key for the Chinese locale, ignoring non-alphanumeric characters. */
	public static String getSortKey(String value) {
		String p = stripNonAlphanumeric(value);
		RuleBasedCollator strengthCollator = getCollator();
		CollationKey pk = strengthCollator.getCollationKey(p);
		byte[] bts = pk.toByteArray();
		return HexEncoder.encodeHex(bts, true);
	}

}
