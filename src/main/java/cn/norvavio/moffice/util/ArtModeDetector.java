/*
 * Sets isArtMode once, when the class is initialized, to true if any of five marker classes can be
 * loaded.
 */
package cn.norvavio.moffice.util;

public class ArtModeDetector {

    private static final String placeholderTag = null; /* no use */


    public static final boolean isArtMode = detectArtMode();

    private static boolean detectArtMode() {
        boolean isArtMode = hasClass("cn.norvavio.moffice.writer.ArtModeTestClass") ||
                hasClass("cn.norvavio.moffice.spreadsheet.ArtModeTestClass") ||
                hasClass("cn.norvavio.moffice.presentation.ArtModeTestClass") ||
                hasClass("cn.norvavio.moffice.pdf.ArtModeTestClass");
        isArtMode = isArtMode || hasClass("cn.norvavio.moffice.main.gcm.ArtModeTestClass");
        return isArtMode;
    }

    /**
     * Class.forName also runs the found class's static initializer. Any Throwable, not only
     * ClassNotFoundException, counts as the class being missing.
     */
    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignore) {
            return false;
        } catch (Throwable ignore) {
            return false;
        }
    }

}
