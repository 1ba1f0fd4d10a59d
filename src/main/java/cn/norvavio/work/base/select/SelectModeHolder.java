package cn.norvavio.work.base.select;

/**
 * The select mode an outside caller opened the office home in (KEY_HOME_SELECT_MODE), and the
 * access QR code that mode 1 carries; cleared when that home closes.
 */
public class SelectModeHolder {
    private static int selectMode;
    private static String qrCode;

    public static void setSelectMode(int mode) {
        selectMode = mode;
    }

    public static void setQrCode(String code) {
        qrCode = code;
    }

    public static void clear() {
        selectMode = 0;
        qrCode = null;
    }
}
