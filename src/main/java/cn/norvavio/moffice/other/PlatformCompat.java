package cn.norvavio.moffice.other;

/**
 * Where popup positions are measured: multi-window builds lay the app out in a part of the
 * screen, so they measure in the window.
 */
public class PlatformCompat {

    public static boolean useLocationInWindow() {
        return VersionManager.isMultiWindow();
    }
}
