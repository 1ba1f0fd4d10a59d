/*
 * Builds on-disk directories for theme files, creating the storage theme directory and each
 * per-pattern subdirectory when they are missing.
 */
package cn.norvavio.moffice.main.local.home.theme;

import cn.norvavio.moffice.main.local.home.newui.theme.bean.ThemePatternBean;
import cn.norvavio.moffice.other.OfficeApplication;

import java.io.File;

public class ThemeFiles {
    private static final File getThemeDir() {
        File themeDir = new File(OfficeApplication.getInstanceFromBase().getStorage().getThemeDirPath());
        if (!themeDir.exists()) {
            themeDir.mkdirs();
        }
        return themeDir;
    }

    public static final String getPatternDir(ThemePatternBean patternBean) {
        // The directory name joins the pattern id and name with '&'; for example, id a1 and name
        // Sea give the subdirectory a1&Sea.
        String path = getThemeDir() + File.separator + (patternBean.getPatternId() + "&" + patternBean.getPatternName());
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
