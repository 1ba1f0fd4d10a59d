/*
 * Shared string constants: intent and bundle keys, tag strings, cleanup action and resource keys,
 * and the device-type values "phone" and "tablet", which match the literals DeviceInfo.fillDisplay
 * writes. The fields are static but not final, so any code can reassign them.
 */
package cn.norvavio.moffice.other.constants;

public class CommonConstants {
    public static String loadUrlKey = "LOAD_URL";
    public static String positionKey = "KEY_POSITION";
    public static String titleKey = "KEY_TITLE";
    public static String tipsTypeKey = "KEY_TIPS_TYPE";
    public static String tipsNameKey = "KEY_TIPS_NAME";
    public static String wpsOfficeTag = "[WPS Office]";
    public static String communityTag = "[WPS社区]";
    public static String cleanAllResourceKey = "clean_all_resource";
    public static String cleanAction = "clean";
    public static String resourceKey = "resource";
    public static String phoneType = "phone";
    public static String tabletType = "tablet";   //平板
}
