/*
 * Answers build and market questions from the FeatureConfig maps. Static methods read boolConfig
 * flags, where only the string "true" turns a flag on. Instance methods use containsItem to check
 * whether the singleton's market id appears in a list from featureConfig or jpFeatureConfig.
 * create replaces the singleton with one for a given market id, while getInstance lazily builds
 * one with a fixed default id, so market checks depend on create running first. The no-network and
 * monkey-directory answers are computed once and kept in static fields.
 */
package cn.norvavio.moffice.other;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VersionManager {
    static final String TAG = VersionManager.class.getSimpleName();

    /**
     * These fields alias FeatureConfig's maps rather than copy them, so changes made to
     * FeatureConfig at run time show here, except for the values cached below.
     */
    private  static HashMap<String, String> boolConfig; 
    private  static HashMap<String, String> marketConfig;
    private  static HashMap<String, Object> featureConfig;
    private  static HashMap<String, Object> jpFeatureConfig;

    static {
        boolConfig = FeatureConfig.boolConfig;
        marketConfig = FeatureConfig.marketConfig;
        featureConfig = FeatureConfig.featureConfig;
        jpFeatureConfig = FeatureConfig.jpFeatureConfig;
    }


    private static VersionManager instance;
    /**
     * When true, isReadOnly reports read-only whatever version_readonly says;
     * setReadOnlyOverride(false) restores the config value.
     */
    private static boolean readOnlyOverride = false;
    /**
     * Read once at class initialization, so later edits to version_nonet in boolConfig do not
     * change isNoNetwork.
     */
    private static boolean noNetwork = "true".equals(boolConfig.get("version_nonet"));
    /**
     * Stays null until hasMonkeyFlag first checks the directory; after that, the answer is fixed
     * for the lifetime of the class.
     */
    private static Boolean monkeyDirExists = null;

    public static boolean isMonkeyVersion() {
        return "true".equals(boolConfig.get("version_monkey"));
    }
    
    /**
     * Non-monkey builds return false without touching storage. Otherwise, whether monkey-public
     * exists under external storage is checked once under the class lock and cached.
     */
    public static boolean hasMonkeyFlag() {
        if (!isMonkeyVersion()) {
            return false;
        }
        synchronized (VersionManager.class) {
            if (monkeyDirExists == null) {
                final String  str = Environment.getExternalStorageDirectory().toString()
                        + "/monkey-public";
                File monkeyDir = new File(str);
                monkeyDirExists = monkeyDir.exists();
            }
        }
        return monkeyDirExists;
    }

    public static boolean isWomarket() {
        return "true".equals(boolConfig.get("version_womarket"));
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Also requires the Chinese UI language. FeatureConfig's static block sets no
     * version_force_login flag, so this returns false unless that key is put at run time.
     */
    public static boolean isForceLogin() {
        return "true".equals(boolConfig.get("version_force_login")) && (Define.uiLanguage == UILanguage.UILanguage_chinese);
    }

    private String marketId;

    /**
     * Builds the instance lazily under the class lock, using a fixed default market id. If create
     * has already set an instance, that instance is returned as is.
     */
    public static VersionManager getInstance() {
        if (instance == null) {
            synchronized (VersionManager.class) {
                if (instance == null) {
                    instance = new VersionManager("fixbug00001");
                }
            }
        }
        return instance;
    }

    /**
     * Always replaces the current instance, so objects obtained earlier from getInstance keep the
     * old market id.
     */
    public static VersionManager create(String marketId) {
        synchronized (VersionManager.class) {
            instance = new VersionManager(marketId);
        }
        return instance;
    }

    public static void setReadOnlyOverride(boolean value) {
        readOnlyOverride = value;
    }

    private VersionManager(String marketId) {
        this.marketId = marketId;
    }

    /**
     * Finds the first occurrence of item, which counts only if it ends at the end of the list or
     * right before a ';'. For "c1.7t;c1.71t" and "c1.7t", p is 0 and the next char is ';', so the
     * result is true. For "c1.71t" alone the next char is '1', so the result is false. If
     * CharSequenceUtils.isNullOrEmpty is true for list or item, the result is false; keys absent
     * from a map arrive here as null.
     */
    private static boolean containsItem(String list, String item) {
        if (!CharSequenceUtils.isNullOrEmpty(list) && !CharSequenceUtils.isNullOrEmpty(item)) {
            int p = list.indexOf(item);
            if (p >= 0 && (item.length() + p == list.length() || list.charAt(p + item.length()) == ';')) {
                return true;
            }
        }

        return false;
    }

    public static boolean isReadOnly() {
        if (readOnlyOverride) {
            return true;
        } else {
           return "true".equals(boolConfig.get("version_readonly"));
        }
    }


    public static boolean isNoNetwork() {
        return noNetwork;
    }

    public static boolean isHttp() {
        return "true".equals(boolConfig.get("version_http"));
    }

    public static boolean isI18n() {
        return "true".equals(boolConfig.get("version_i18n"));
    }

    public static boolean isMultiWindow() {
        return "true".equals(boolConfig.get("version_multiwindow"));
    }

    public static boolean isTv() {
        return "true".equals(boolConfig.get("version_tv"));
    }

    public static boolean isPhoneShrink() {
        return "true".equals(boolConfig.get("ome_phone_shrink"));
    }

    public static boolean isJapan() {
        return "true".equals(boolConfig.get("version_japan"));
    }

    public static boolean isRecord() {
        return "true".equals(boolConfig.get("version_record"));
    }

    public static boolean isBeta() {
        return "true".equals(boolConfig.get("version_beta"));
    }

    public boolean isFlowTipShown() {
        return containsItem((String) featureConfig.get("ShowFlowTip"), marketId);
    }

    public boolean isKnoxEnt() {
        return containsItem((String) featureConfig.get("KnoxEntVersion"), marketId);
    }

    public boolean isSamsung() {
        return containsItem((String) featureConfig.get("SamsungVersion"), marketId);
    }

    public boolean isNoFileManager() {
        return containsItem((String) featureConfig.get("NoFileManager"), marketId);
    }

    public boolean isXiaomiBox() {
        return containsItem((String) featureConfig.get("XiaomiBox"), marketId);
    }

    public boolean isHisense() {
        return containsItem((String) featureConfig.get("Hisense"), marketId);
    }

    public boolean isAmazon() {
        return containsItem((String) featureConfig.get("Amazon"), marketId);
    }

    /**
     * Markets in the Knox list keep true. In Japan builds, markets in the full-version or
     * public-hotel lists get false.
     */
    public boolean isSubscriptionAvailable() {
        boolean available = true;
        if (!isKnoxEnt()) {
            if (isJapan()) {
                if (isJpFullVersion() || isJpPublicHotel()) {
                    available = false;
                }
            } else {
                available = !isAmazon() && !isReadOnly() ? false : false;
            }
        }
        return available;
    }

    /**
     * Non-Japan builds return false before the list is read, and the other Japan-only checks below
     * work the same way.
     */
    public boolean isJpFullVersion() {
        if (isJapan()) {
            return containsItem((String) jpFeatureConfig.get("JPFullVersion"), marketId);
        }
        return false;
    }

    public boolean isJpPublicHotel() {
        if (isJapan()) {
            return containsItem((String) jpFeatureConfig.get("JPPublicHotel"), marketId);
        }
        return false;
    }

    /**
     * Phone-shrink builds keep the initial true without checking anything else. In Japan builds,
     * the result is the OR of the three market checks.
     */
    public boolean isJpHelpAvailable() {
        boolean ret = true;
        if (!isPhoneShrink()) {
            if (isJapan()) {
                ret = isNttDocomo() || isHpVersion() || containsItem((String) jpFeatureConfig.get("JPNotHelp"), marketId);
            } else {
                if ("true".equals(boolConfig.get("version_help_file"))) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    @Deprecated
    public boolean isNttDocomo() {  
        if (isJapan()) {
            return containsItem((String) jpFeatureConfig.get("NTTDocomo"), marketId);
        }
        return false;
    }

    /**
     * Unlike the neighbouring Japan checks, this one does not require version_japan.
     */
    public boolean isTutorialDisabled() {
        return containsItem((String) jpFeatureConfig.get("DisableTutorial"), marketId);
    }

    public boolean isJpMyTCom() {
        if (isJapan()) {
            return containsItem((String) jpFeatureConfig.get("JPMyTCom"), marketId);
        }
        return false;
    }

    public boolean isHpVersion() {
        if (isJapan()) {
            return containsItem((String) jpFeatureConfig.get("HPVersion"), marketId);
        }
        return false;
    }

    @Deprecated
    public boolean isMarubeni() {
        if (isJapan()) {
            return containsItem((String) jpFeatureConfig.get("Marubeni"), marketId);
        }
        return false;
    }

    /**
     * True for markets in the list and for every no-network build.
     */
    public boolean isShareDisabled() {
        return containsItem((String) featureConfig.get("DisableShare"), marketId)
                || isNoNetwork();
    }

    public boolean isLawInfoShown() {
        return isNoNetwork() || containsItem((String) featureConfig.get("ShowLawInfo"), marketId);
    }

    public boolean isSaveToDeviceForbidden() {
        return containsItem((String) featureConfig.get("ForbidSaveFileToDevice"), marketId);
    }

    public boolean isSdcardAsDevice() {
        return containsItem((String) featureConfig.get("DisplaySdcardAsDevice"), marketId);
    }

    /**
     * Returns null when the current market id has no entry in the SDReverse map.
     */
    public String getSdReverseMount() {
        Map<?, ?> sd_reverse = (Map<?, ?>) featureConfig.get("SDReverse");
        return (String) sd_reverse.get(marketId);
    }

    public boolean isExternalVolumesEnabled() {
        return !isKnoxEnt() && !isSamsung() ? containsItem((String) featureConfig.get("DisableExternalVolumes"), marketId) : true;
    }

    /**
     * Documents under a KingsoftOffice folder instead of the storage root; no market sets it.
     */
    public boolean isKingsoftFolderLayout() {
        return containsItem((String) featureConfig.get("KingsoftFolderLayout"), marketId);
    }

    /**
     * Markets that keep documents on non-removable primary storage only.
     */
    public boolean isNonRemovableStorageOnly() {
        return containsItem((String) featureConfig.get("NonRemovableStorageOnly"), marketId);
    }

    /**
     * Market flags of the file browser's roots and listings; no market in FeatureConfig sets them.
     */
    public static boolean isRecentFolderDisabled() {
        // Because this method is static, it reads the market id through getInstance, which builds
        // the default instance if none exists yet.
        return containsItem((String) featureConfig.get("DisableRecentFolder"), getInstance().marketId);
    }

    public boolean isUsbEntryDisabled() {
        return containsItem((String) featureConfig.get("DisableUsbEntry"), marketId);
    }

    public boolean isUsbEntryHidden() {
        return containsItem((String) featureConfig.get("HideUsbEntry"), marketId);
    }

    public boolean isPhoneEntryDisabled() {
        return containsItem((String) featureConfig.get("DisablePhoneEntry"), marketId);
    }

    public boolean isPhoneEntryHidden() {
        return containsItem((String) featureConfig.get("HidePhoneEntry"), marketId);
    }

    /** Builds that list files only: the browser then hides folders below the roots. */
    public boolean isDirectoryHidden() {
        return containsItem((String) featureConfig.get("HideDirectories"), marketId);
    }

    public boolean isCustomBuild() {
        return containsItem((String) featureConfig.get("CustomBuild"), marketId);
    }

    /**
     * TV boxes that mount USB disks under /usbdisk.
     */
    public boolean isUsbDiskSupported() {
        // Shares its answer with the market check called here, because no featureConfig key of its
        // own exists for it.
        return isHisense();
    }
}
