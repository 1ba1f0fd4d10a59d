/*
 * Holds app-wide settings in static fields: constructing a Define stores version and device model,
 * then applyDefaults fills expiry days, platform code and language code; setLanguage later changes
 * the language and its code.
 */
package cn.norvavio.moffice.other;

import java.util.Date;

public class Define {
	/**
	 * 应用id
	 */
	@SuppressWarnings("unused")
	public enum AppID{
		/**
		 * writer应用
		 */
		appID_writer,
		/**
		 * spreadsheet应用
		 */
		appID_spreadsheet,
		/**
		 * presentation应用
		 */
		appID_presentation,
		/**
		 * pdf应用
		 */
		appID_pdf,
		/**
		 * home 主页面
		 */
		 appID_home,
		 /**
		  * crash应用
		  */
		appID_crash,
		/**
		 * shareplay应用
		 */
		appID_shareplay,
		/**
		 * pushservice
		 */
		appID_pushservice,

		appID_gcm
	};
	
	private static String deviceModel;
	
	/**
	 * Instances hold no state of their own; each construction overwrites the shared statics.
	 */
	public Define(String versionName, String deviceModel) {
		Define.versionName = versionName;
		Define.deviceModel = deviceModel;
		applyDefaults();
	}





	public void setLanguage(String language) {
		uiLanguage = LanguageCodes.parseLanguage(language);
		langCode = LanguageCodes.codesByLanguage.get(uiLanguage);
	}



	// Apply default values
	private void applyDefaults() {
		Define.expireDays = 30;
		Define.platformCode = "000009";
		// Uses the current uiLanguage, English unless setLanguage already changed it.
		Define.langCode = LanguageCodes.codesByLanguage.get(Define.uiLanguage);

		// Only a non-international Japan build gets the other platform code, and only there do the
		// two listed device models cut expiry from 30 to 7 days.
		if (!VersionManager.isI18n() && VersionManager.isJapan()) {
			Define.platformCode = "000004";

			if ("c1.0t".equals(Define.deviceModel)
					|| "c1.1t".equals(Define.deviceModel)) {
				Define.expireDays = 7;
			}
		}
	}



	public static UILanguage uiLanguage = UILanguage.UILanguage_english;

	public static String versionName; //版本号

	public final static Date expireDate = new Date(111, 11, 31, 23, 59, 59);

	public static String langCode;

	public static int expireDays;

	public static String platformCode; //平台

	public final static String[] storagePrefixes = {"/mnt/", "/emmc/"};

}
