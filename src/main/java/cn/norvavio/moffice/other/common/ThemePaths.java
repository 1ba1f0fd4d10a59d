/*
 * Builds each bean's theme folder as storage root + theme/serverType/name, creating it if absent.
 * From that folder it derives the unpack folder and the zip path.
 */
package cn.norvavio.moffice.other.common;

import cn.norvavio.moffice.other.OfficeApplication;

import java.io.File;
import java.io.IOException;

public class ThemePaths {
    public static final String getThemePath(PushBean bean) {
        return getBeanDirectory(bean) + File.separator + "theme";
    }

    public static final String getThemeZipPath(PushBean bean) {
        return getBeanDirectory(bean) + File.separator + "theme.zip";
    }

    private static final String getBeanDirectory(PushBean bean) {
        String basePath = OfficeApplication.getInstanceFromBase().getStorage().getRootPath() + "theme";
        String filePath = basePath
                + File.separator + bean.serverType + File.separator + bean.name;
        // serverType and name come from the bean, so the canonical path must stay below the theme
        // folder. A value such as "../x" that leaves it throws IllegalArgumentException before any
        // folder is created.
        checkInside(new File(basePath), new File(filePath));

        if (!new File(filePath).exists()) {
            new File(filePath).mkdirs();
        }

        return filePath;
    }

    private static void checkInside(File base, File target) {
        try {
            // The trailing separator stops a sibling folder such as themeX from passing as inside
            // theme.
            String basePath = base.getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("Path outside of base directory: " + target);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
