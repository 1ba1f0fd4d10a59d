/*
 * Keeps process-wide lists of ImageTheme instances so that one instance, and its decoded bitmap,
 * is reused per push bean or pattern. The obtain methods search newest-first and add a new theme
 * only when nothing matches. pruneThemes recycles and drops every entry that does not match
 * ThemeManager's current theme. All three methods synchronize on the class.
 */
package cn.norvavio.moffice.main.local.home.theme;

import cn.norvavio.moffice.main.local.home.newui.theme.bean.ThemePatternBean;
import cn.norvavio.moffice.other.common.PushBean;

import java.util.ArrayList;
import java.util.List;

public class ThemeCache {
    public static List<ImageTheme> pushThemes = new ArrayList();
    public static List<ImageTheme> patternThemes = new ArrayList();

    public static synchronized ImageTheme obtainWebviewTheme(ThemePatternBean pattern) {
        ImageTheme imageTheme;
        // Searching from the end and returning on the first match yields the newest matching
        // entry.
        for (int i = patternThemes.size() - 1; i >= 0; i--) {
            imageTheme = patternThemes.get(i);
            if (imageTheme.matchesPattern(pattern)) {
                return imageTheme;
            }
        }
        imageTheme = new ImageTheme(pattern);
        patternThemes.add(imageTheme);
        return imageTheme;
    }

    public static synchronized ImageTheme obtainPushTheme(PushBean pushBean) {
        ImageTheme imageTheme;
        for (int i = pushThemes.size() - 1; i >= 0; i--) {
            imageTheme = pushThemes.get(i);
            if (imageTheme.matchesPush(pushBean)) {
                return imageTheme;
            }
        }
        imageTheme = new ImageTheme(pushBean);
        pushThemes.add(imageTheme);
        return imageTheme;
    }

    public static synchronized void pruneThemes() {
        int i;
        ImageTheme imageTheme;
        // getCurrentTheme may call the obtain methods and add entries before the loops run. The
        // class lock is reentrant, so that nested call does not block.
        Theme theme = ThemeManager.getCurrentTheme();
        // Iterating backwards keeps the indexes of entries not yet visited valid after remove(i).
        for (i = pushThemes.size() - 1; i >= 0; i--) {
            imageTheme = pushThemes.get(i);
            // isSameTheme is false when the current theme is a HomeTheme, so in that case every
            // entry is recycled and removed.
            if (!imageTheme.isSameTheme(theme)) {
                imageTheme.recycleBitmap();
                pushThemes.remove(i);
            }
        }
        for (i = patternThemes.size() - 1; i >= 0; i--) {
            imageTheme = patternThemes.get(i);
            if (!imageTheme.isSameTheme(theme)) {
                imageTheme.recycleBitmap();
                patternThemes.remove(i);
            }
        }
    }
}
