/*
 * Decides which theme the home title bar shows and applies it to a view. getCurrentTheme first
 * looks for a saved image theme: a pattern when the UI is Chinese, a push bean otherwise. It
 * accepts only a cached ImageTheme whose image file exists. Otherwise it falls back to the solid
 * HomeTheme stored under PUBLIC_THEME_V2, default id 1. Each lookup also moves an entry left under
 * the older pattern_theme key into the current storage and clears that key. The static
 * currentTheme is both the result and a cache the helpers consult to return the same instance when
 * nothing has changed.
 */
package cn.norvavio.moffice.main.local.home.theme;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.work.base.datastorage.DataModel;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.local.home.newui.theme.bean.ThemePatternBean;
import cn.norvavio.moffice.main.local.home.newui.theme.title.ThemeTitleHost;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.common.ThemePaths;
import cn.norvavio.moffice.other.common.ThemeUtils;

import java.io.File;
import java.util.ArrayList;

public class ThemeManager {
    /**
     * Written by getCurrentTheme, setThemeId and the save methods. The load and resolve helpers
     * read it to reuse an unchanged theme.
     */
    public static Theme currentTheme;

    public static Theme getCurrentTheme() {
        Theme imageTheme = null;
        if (ThemeUtils.isChinese()) {
            imageTheme = loadWebviewTheme();
            if (imageTheme == null) {
                // Move a legacy pattern entry into the webview pattern storage
                PushBean pushBean = (PushBean) PersistentsMgr.getDefault().getObject("pattern_theme", "pattern_key");
                if (pushBean != null) {
                    // The new pattern's id and name both come from the push bean's name, and its
                    // files are copied from the push theme path into the pattern directory.
                    ThemePatternBean themePatternBean = new ThemePatternBean();
                    copyPatternFiles(pushBean, themePatternBean);
                    imageTheme = ThemeCache.obtainWebviewTheme(themePatternBean);
                    saveWebviewPattern(themePatternBean);
                    // Clearing the old key means later calls find the pattern through
                    // loadWebviewTheme instead of repeating this migration.
                    PersistentsMgr.getDefault().putObject("pattern_theme", "pattern_key", (DataModel) null);
                }
            }
        } else {
            imageTheme = loadPushTheme();
            if (imageTheme == null) {
                PushBean pushBean = (PushBean) PersistentsMgr.getDefault().getObject("pattern_theme", "pattern_key");
                if (pushBean != null) {
                    // Only name, type, md5, url and locale are carried over into the newly saved
                    // bean.
                    PushBean copy = new PushBean();
                    copy.name = pushBean.name;
                    copy.type = pushBean.type;
                    copy.md5 = pushBean.md5;
                    copy.url = pushBean.url;
                    copy.locale = pushBean.locale;
                    savePushPattern(copy);
                    PersistentsMgr.getDefault().putObject("pattern_theme", "pattern_key", (DataModel) null);
                }
            }
        }
        if (imageTheme != null) {
            currentTheme = imageTheme;
            return currentTheme;
        }
        // Reached when no image theme is available for the current language.
        currentTheme = resolveDefaultTheme();
        return currentTheme;
    }

    /**
     * Choosing a solid theme clears the saved image entry for the current language, so later
     * getCurrentTheme calls fall through to the stored id.
     */
    public static void setThemeId(int themeId) {
        if (ThemeUtils.isChinese()) {
            PersistentsMgr.getDefault().putObject("pattern_theme_webview", "pattern_key_webview", (DataModel) null);
        } else {
            PersistentsMgr.getDefault().putObject("pattern_theme_push", "pattern_key_push", (DataModel) null);
        }
        PersistentsMgr.getDefault().putInt(PersistentPublicKeys.PUBLIC_THEME_V2, themeId);
        currentTheme = resolveDefaultTheme();
    }

    /**
     * The theme is resolved before the view is checked. Any Throwable from lookup or drawing is
     * swallowed.
     */
    public static void applyTheme(Activity activity, View actionBarView) {
        try {
            Theme theme = getCurrentTheme();
            if (actionBarView == null) {
                return;
            }
            // ThemeTitleHost views get image themes as their image drawable; other views get the
            // colour or bitmap as their background.
            if (actionBarView instanceof ThemeTitleHost) {
                applyToTitleView(theme, (ThemeTitleHost) actionBarView);
            } else {
                applyToView(theme, actionBarView);
            }
        } catch (Throwable th) {
        }
    }

    private static void applyToView(Theme homeTheme, View actionBarView) {
        if (homeTheme instanceof HomeTheme) {
            actionBarView.setBackgroundColor(actionBarView.getContext().getResources().getColor(((HomeTheme) homeTheme).getColorRes()));
        } else if (homeTheme instanceof ImageTheme) {
            actionBarView.setBackgroundDrawable(new BitmapDrawable(actionBarView.getContext().getResources(), ((ImageTheme) homeTheme).getBitmap()));
        }
    }

    private static void applyToTitleView(Theme homeTheme, ThemeTitleHost actionBarView) {
        if (homeTheme instanceof HomeTheme) {
            int color = ((HomeTheme) homeTheme).getColorRes();
            // Clearing the image first removes any bitmap left by an earlier image theme before
            // the colour is set.
            actionBarView.setImageDrawable(null);
            actionBarView.setBackgroundColor(actionBarView.getContext().getResources().getColor(color));
        } else if (homeTheme instanceof ImageTheme) {
            actionBarView.setImageDrawable(new BitmapDrawable(OfficeApplication.getInstanceFromBase().getResources(), ((ImageTheme) homeTheme).getBitmap()));
        }
    }

    public static void saveWebviewPattern(ThemePatternBean pattern) {
        PersistentsMgr.getDefault().putObject("pattern_theme_webview", "pattern_key_webview", pattern);
        currentTheme = loadPushTheme();
    }

    public static void savePushPattern(PushBean pushBean) {
        PersistentsMgr.getDefault().putObject("pattern_theme_push", "pattern_key_push", pushBean);
        currentTheme = loadPushTheme();
    }

    /**
     * Returns false, copying nothing, when the push theme directory does not exist. Otherwise it
     * copies each file in that directory into the pattern directory and adds the cached theme
     * image as shrinkage_image.jpg.
     */
    private static boolean copyPatternFiles(PushBean pushBean, ThemePatternBean themePatternBean) {
        boolean copied = true;
        themePatternBean.setPatternId(pushBean.name);
        themePatternBean.setModifyDate(System.currentTimeMillis());
        themePatternBean.setPatternName(pushBean.name);
        File themesPath = new File(ThemePaths.getThemePath(pushBean));
        File file = new File(ThemeFiles.getPatternDir(themePatternBean));
        if (themesPath.exists()) {
            if (!file.exists()) {
                file.mkdir();
            }
            File[] listFiles = themesPath.listFiles();
            for (File themeFile : listFiles) {
                FileUtil.copyFile(themeFile, new File(file, themeFile.getName()));
            }
            FileUtil.copyFile(new File(ThemeUtils.buildCachePath(pushBean.url, "theme", pushBean.serverType)), new File(file, "shrinkage_image.jpg"));
        } else {
            copied = false;
        }
        return copied;
    }

    /**
     * Returns new instances in the order red, blue, purple, green.
     */
    public static ArrayList<HomeTheme> getAllThemes() {
        ArrayList<HomeTheme> homeThemes = new ArrayList();
        homeThemes.add(HomeTheme.createRed());
        homeThemes.add(HomeTheme.createBlue());
        homeThemes.add(HomeTheme.createPurple());
        homeThemes.add(HomeTheme.createGreen());
        return homeThemes;
    }

    /**
     * Reuses currentTheme when it is a HomeTheme with the stored id, so repeated calls return the
     * same instance; otherwise it builds one with fromId. Example: a stored id of 3 while
     * currentTheme is red yields a new blue theme.
     */
    private static Theme resolveDefaultTheme() {
        int themeId = PersistentsMgr.getDefault().getInt(PersistentPublicKeys.PUBLIC_THEME_V2, 1);
        if (currentTheme != null && (currentTheme instanceof HomeTheme) && ((HomeTheme) currentTheme).matchesId(themeId)) {
            return currentTheme;
        }
        return HomeTheme.fromId(themeId);
    }

    /**
     * Returns null when nothing is stored or ThemeUtils.isInvalid rejects the bean. If
     * currentTheme is already an ImageTheme for this bean, it is returned without checking the
     * file. Otherwise the cached theme is used only if its title-bar image exists; a missing image
     * clears the stored entry so later calls skip it.
     */
    private static Theme loadPushTheme() {
        Theme homeTheme;
        PushBean pushBean = (PushBean) PersistentsMgr.getDefault().getObject("pattern_theme_push", "pattern_key_push");
        if (pushBean == null || ThemeUtils.isInvalid(pushBean)) {
            homeTheme = null;
        } else if (currentTheme == null || !(currentTheme instanceof ImageTheme)) {
            homeTheme = ThemeCache.obtainPushTheme(pushBean);
            if (!((ImageTheme) homeTheme).imageExists()) {
                PersistentsMgr.getDefault().putObject("pattern_theme_push", "pattern_key_push", (DataModel) null);
                homeTheme = null;
            }
        } else if (((ImageTheme) currentTheme).matchesPush(pushBean)) {
            return currentTheme;
        } else {
            homeTheme = ThemeCache.obtainPushTheme(pushBean);
            if (!((ImageTheme) homeTheme).imageExists()) {
                PersistentsMgr.getDefault().putObject("pattern_theme_push", "pattern_key_push", (DataModel) null);
                homeTheme = null;
            }
        }
        return homeTheme;
    }

    /**
     * Same decision as loadPushTheme, but for the stored pattern, with no validity check and an
     * early return when nothing is stored.
     */
    private static Theme loadWebviewTheme() {
        ThemePatternBean pattern = (ThemePatternBean) PersistentsMgr.getDefault().getObject("pattern_theme_webview", "pattern_key_webview");
        if (pattern == null) {
            return null;
        }
        if (currentTheme == null || !(currentTheme instanceof ImageTheme)) {
            ImageTheme webviewTheme = ThemeCache.obtainWebviewTheme(pattern);
            if (webviewTheme.imageExists()) {
                return webviewTheme;
            }
            PersistentsMgr.getDefault().putObject("pattern_theme_push", "pattern_key_push", (DataModel) null);
            return null;
        } else if (((ImageTheme) currentTheme).matchesPattern(pattern)) {
            return currentTheme;
        } else {
            ImageTheme webviewTheme = ThemeCache.obtainWebviewTheme(pattern);
            if (webviewTheme.imageExists()) {
                return webviewTheme;
            }
            PersistentsMgr.getDefault().putObject("pattern_theme_push", "pattern_key_push", (DataModel) null);
            return null;
        }
    }
}
