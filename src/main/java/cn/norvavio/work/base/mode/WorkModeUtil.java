/*
 * Static holder for a USB mode type and a file path. The setters store them, reset restores type 0
 * and an empty path, and isUsbType is true only when the stored type is 2.
 */
package cn.norvavio.work.base.mode;

public class WorkModeUtil {
    private static int usbType = 0;
    private static String filePath = "";
    public static String KEY_DEVICES_FILE_PATH = "DevicesFilePath";
    public static String KEY_IS_USB_FILE = "isUsbFile";
    public static int unsetType = -1;
    public static boolean usbFlag = false;

    public static void reset() {
        usbType = 0;
        filePath = "";
    }

    public static void setUsbType(int usbType) {
        WorkModeUtil.usbType = usbType;
    }

    public static void setFilePath(String filePath) {
        WorkModeUtil.filePath = filePath;
    }

    public static boolean isUsbType() {
        return usbType == 2;
    }
}
