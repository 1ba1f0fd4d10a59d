/*
 * Holds the US locale used for locale-independent string formatting.
 */
package cn.norvavio.work.yunsdk.common;

import java.util.Locale;

public final class LocaleConstants {

	public static final Locale usLocale = Locale.US;

}
