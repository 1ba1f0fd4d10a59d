/*
 * Holds the build's feature switches in four public static maps, filled once by the static
 * initializer when the class is first loaded. boolConfig maps flag names to "true" or "false"
 * strings. featureConfig and jpFeatureConfig map each feature name either to a ';'-separated list
 * of market ids or to a nested map keyed by market id. VersionManager copies the four map
 * references during its own class initialization and answers each query by comparing strings or by
 * looking up its current market id in one of these values.
 */
package cn.norvavio.moffice.other;

import java.util.HashMap;

public final class FeatureConfig {

	/**
	 * Values are read with "true".equals(...), which is case-sensitive, so "TRUE", any other
	 * string or a missing key all count as off.
	 */
	public static HashMap<String, String> boolConfig = new HashMap<String, String>();
	public static HashMap<String, String> marketConfig = new HashMap<String, String>();
	/**
	 * The value type is Object because an entry is either a String list or a HashMap. Callers cast
	 * by key, so storing the other kind under an existing key makes their cast throw
	 * ClassCastException.
	 */
	public static HashMap<String, Object> featureConfig = new HashMap<String, Object>();
	/**
	 * Has the same layout as featureConfig. Every check VersionManager makes on this map, except
	 * isTutorialDisabled, first requires the version_japan flag.
	 */
	public static HashMap<String, Object> jpFeatureConfig = new HashMap<String, Object>();

	/**
	 * These nested maps can only be reached through the featureConfig or jpFeatureConfig entries
	 * they are stored under.
	 */
	private static HashMap<String, String> deadlineConfig = new HashMap<String, String>();
	private static HashMap<String, String> sdReverseConfig = new HashMap<String, String>();
	private static HashMap<String, String> serialNumberConfig = new HashMap<String, String>();
	private static HashMap<String, String> dismissSerialConfig = new HashMap<String, String>();

	static {
		// Every flag here is off except shareplay_enable. Flags not put here, such as
		// version_force_login, read as off unless they are added at run time.
		boolConfig.put("version_readonly", "false");
		boolConfig.put("version_nonet", "false");
		boolConfig.put("version_http", "false");
		boolConfig.put("version_i18n", "false");
		boolConfig.put("version_pad", "false");
		boolConfig.put("version_multiwindow", "false");
		boolConfig.put("version_refresh_sdcard", "false");
		boolConfig.put("version_tv", "false");
		boolConfig.put("version_internal_update", "false");
		boolConfig.put("version_ent", "false");
		boolConfig.put("version_pro", "false");
		boolConfig.put("version_first", "false");
		boolConfig.put("version_japan", "false");
        boolConfig.put("shareplay_enable", "true");
		boolConfig.put("ome_phone_shrink", "false");
		boolConfig.put("version_autotest", "false");
		boolConfig.put("version_dev", "false");
		boolConfig.put("version_help_file", "false");
		boolConfig.put("version_beta", "false");
		boolConfig.put("version_monkey", "false");
		boolConfig.put("version_no_data_collection", "false");
		boolConfig.put("version_womarket", "false");
		boolConfig.put("version_uiautomator", "false");
		boolConfig.put("version_record", "false");
		boolConfig.put("tv_meeting", "false");
		boolConfig.put("version_multilanguage", "false");
		boolConfig.put("version_show_law", "false");

		marketConfig.put("gmarket", "c1.1t");
		marketConfig.put("omarket", "");
		marketConfig.put("business", "");

		// Each list is matched by VersionManager.containsItem, which accepts an occurrence only if
		// it ends at the end of the list or right before a ';'. A space before a separator
		// therefore stops the id in front of it from matching.
		featureConfig.put("UnsurportKuaipan", "en00105");
		featureConfig.put("UnsurportGoogleDrive", "cn00305;cn00246");
		featureConfig.put("UnsupportCloudStorage", "c6.1t;c6.7t;c6.8t;c7.9t");
		featureConfig.put("SupportYandex", "mul00237");
		featureConfig.put("DisableShare", "c2.16t;c4.2t;c6.4t;c6.7t;c6.8t;c7.7t;c7.9t;c8.0t");
		// One market id can appear in several lists. Each list is an independent switch, so a
		// market gets every feature whose list names it.
		featureConfig.put("DisableScoreMarket",
				"en00002;en00158;en00086;mul00053;cn00495;cn00263;c5.8t;c6.0t;c6.3t;c6.4t;c6.9t;c7.3t;c7.6t;c7.8t;c8.2t;c8.3t;c8.4t");
		featureConfig.put("DisableLike", "c5.8t;c6.4t");
		featureConfig.put("Web", "cn00018_1");
		featureConfig.put("RevisionsMode", "EntCn00002");
		featureConfig.put("ShowLawInfo", "mul00078");
		featureConfig.put("ForbidSaveFileToDevice", "tdcn00005");
		featureConfig.put("CannotInsertPicFromCamera", "tdlecn008");

		// The map is stored before it is filled, which works because the entry holds the
		// reference: the puts below still show through featureConfig. Its values are date strings
		// keyed by market id.
		featureConfig.put("Deadline", deadlineConfig);
		deadlineConfig.put("ProCn00016", "2013-12-30");
		deadlineConfig.put("EntCn00021", "2013-12-31");

		featureConfig.put("KnoxEntVersion", "EntEn00001;EntMul00002");
		featureConfig.put("DisableForum", "cn00495;cn00263");
		featureConfig.put("DisableRecommendFriends", "en00002;en00158;en00086");
		featureConfig.put("DisableMyoffliceLoginInfo", "oemle002;en00094;mul00002");
		featureConfig.put("ShowFlowTip", "cn00512");
		featureConfig.put("DisplaySdcardAsDevice", "cn00409;cn00419");

		// Maps a market id to a mount path; getSdReverseMount returns null for any id not listed
		// here.
		featureConfig.put("SDReverse", sdReverseConfig);
		sdReverseConfig.put("cn00445", "/mnt/sdcard2");

		featureConfig.put("DisableExternalVolumes", "");
		featureConfig.put("SamsungVersion", "cn00462;EntEn00001");
		featureConfig.put("KonkaTouchpad", "TVi18n0003");
		featureConfig.put("NoFileManager", "TVi18n0014");
		featureConfig.put("NoStartImage", "TVi18n0027");
		featureConfig.put("XiaomiBox", "TVi18n0035");
		featureConfig.put("Hisense", "TVi18n0036");
		featureConfig.put("GieNee", "miit00016");
		featureConfig.put("Amazon", "en00105");
		featureConfig.put("AutoTest", "cn00000;mo00001");
		featureConfig.put("TCLBTPhone", "mul00179");
		featureConfig.put("tv_meeting_xiaomi", "cntv0002");

		jpFeatureConfig.put("JPGoogleAnalyticsCollection", "c1.7t;c1.71t;c1.3t");
		jpFeatureConfig.put("JPFullVersion", "c1.4t;c8.3t;c8.4t;c8.5t");
		jpFeatureConfig.put("JPPublicHotel", "c2.13t");
		jpFeatureConfig.put("JPEnterprise", "c1.8t;c7.6t;c7.8t");
		// The + only splits a long line: the concatenation is one constant string, and the first
		// part ends with ';' so the items on either side of the join stay separated.
		jpFeatureConfig
				.put("JPNotHelp",
						"c4.2t;c1.0t;c2.12t;c1.5t;c2.13t;c1.9t;c4.1t;c5.8t;c5.9t;c6.0t;c6.1t;c6.2t;c6.3t;"
								+ "c6.4t;c6.5t;c6.9t;c7.3t;c7.4t;c7.5t;c7.6t;c7.8t;c7.9t;c8.1t;c8.2t;c8.3t;c8.4t");

		jpFeatureConfig.put("JPAlmlMarket", "c1.7t;c1.71t");
		jpFeatureConfig.put("JPAlmlMarketTV", "c1.71t");
		// Maps a market id to a serial number string, and several ids share the same value. Like
		// the nested maps above, it is filled after being stored.
		jpFeatureConfig.put("SerialNumber", serialNumberConfig);
		serialNumberConfig.put("c4.5t", "776728077474");
		serialNumberConfig.put("c4.6t", "776728077474");
		serialNumberConfig.put("c6.2t", "436888545487");
		serialNumberConfig.put("c6.3t", "417011679479");
		serialNumberConfig.put("c6.5t", "645911946281");
		serialNumberConfig.put("c2.16t", "745106301385");
		serialNumberConfig.put("c6.8t", "152057156283");
		serialNumberConfig.put("c6.9t", "349395064563");
		serialNumberConfig.put("c7.1t", "152057156283");
		serialNumberConfig.put("c7.3t", "380417597644");
		serialNumberConfig.put("c7.5t", "243009610293");
		serialNumberConfig.put("c7.9t", "106620700455");
		serialNumberConfig.put("c8.2t", "376342625109");
		serialNumberConfig.put("c8.3t", "650729176588");
		serialNumberConfig.put("c8.4t", "839179621524");

		// Has the same shape as SerialNumber and is also filled after being stored.
		jpFeatureConfig.put("DismissSerialDialog", dismissSerialConfig);
		dismissSerialConfig.put("c7.2t", "380417597644");
		dismissSerialConfig.put("c7.3t", "380417597644");
		dismissSerialConfig.put("c8.2t", "376342625109");
		dismissSerialConfig.put("c8.3t", "650729176588");
		dismissSerialConfig.put("c8.4t", "839179621524");

		jpFeatureConfig.put("NTTDocomo", "c2.16t;c6.8t");
		jpFeatureConfig.put("JPSmartBiz", "c4.2t");
		jpFeatureConfig.put("JPMyTCom", "c6.0t");
		jpFeatureConfig.put("JPC61T", "c6.1t");
		jpFeatureConfig.put("JPAmazon", "c5.8t");
		jpFeatureConfig.put("YMarket", "c1.0t");
		jpFeatureConfig.put("TapnowMarket", "c4.1t");
		jpFeatureConfig
				.put("NotTry",
						"c1.4t;c1.5t;c1.7t;c1.71t;c1.9t;c2.12t;c6.0t;c6.1t;c6.2t;c6.3t;c6.4t;c6.5t;c6.9t;c7.3t;c7.4t;c7.5t;c7.6t;c7.8t;c7.9t;c8.1t;c8.2t;c8.3t;c8.4t;c8.5t");
		jpFeatureConfig.put("KSO", "c2.12t;c6.0t;c6.1t;c7.4t");
		jpFeatureConfig.put("JPGooglePlay", "c1.3t;c4.3t;c4.4t");
		jpFeatureConfig.put("UnsurportLiveSpace", "");
		jpFeatureConfig.put("OMSB", "c6.4t");
		jpFeatureConfig.put("HPVersion", "c7.1t");
		jpFeatureConfig.put("Marubeni", "c6.7t");
		jpFeatureConfig.put("JPNoPrint", "c6.7t;c7.7t;c7.9t;c8.0t");
		jpFeatureConfig.put("DisableTutorial", "c1.0t;c1.71t;c2.16t;c6.8t;c7.9t;c8.3t");
		jpFeatureConfig.put("DisableGallery", "c4.2t;c6.4t;c8.0t");
		jpFeatureConfig.put("JPNoCloudPrint", "c2.16t;c6.7t;c6.8t");
		jpFeatureConfig.put("JPNoEvernote", "c2.16t;c4.2t;c6.4t;c6.7t;c6.8t");
		jpFeatureConfig.put("JPNoEncrypt", "c6.7t;c7.7t");
		jpFeatureConfig.put("JPNoAddStorage", "c4.2t;c6.0t;c6.4t");
		jpFeatureConfig.put("JPNoRevision", "");
		jpFeatureConfig.put("JPReserveEn", "c8.3t");
		jpFeatureConfig.put("JPUserEvaluation", "c1.3t;c6.3t;c6.9t");
	}
}
