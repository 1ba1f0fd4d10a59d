/*
 * Describes one of four built-in solid-colour home themes as a numeric id plus color, selector and
 * add-image resource ids. fromId maps ids 2, 3 and 4 to green, blue and purple, and any other
 * value to red with id 1. Each factory call builds a new instance. Equality and hashing depend on
 * the id alone, so two instances from the same factory are equal.
 */
package cn.norvavio.moffice.main.local.home.theme;

public class HomeTheme implements Theme {

    private int colorRes;

    private int themeId;

    private int selectorRes;

    private int addImageRes;

    public HomeTheme(int themeId, int colorRes, int selectorRes, int addImageRes) {
        this.colorRes = colorRes;
        this.themeId = themeId;
        this.selectorRes = selectorRes;
        this.addImageRes = addImageRes;
    }

    /**
     * Example: fromId(7) and fromId(1) both return red, whose getThemeId is 1, so an unknown
     * stored id does not come back unchanged.
     */
    public static HomeTheme fromId(int themeId) {
        HomeTheme theme;
        switch (themeId) {
            case 2:
                theme = createGreen();
                break;
            case 3:
                theme = createBlue();
                break;
            case 4:
                theme = createPurple();
                break;
            default:
                theme = createRed();
                break;
        }
        return theme;
    }

    public static final HomeTheme createBlue() {
        return new HomeTheme(3, cn.norvavio.moffice.res.R.color.home_theme_color_blue, cn.norvavio.moffice.res.R.drawable.home_theme_blue_selector, cn.norvavio.moffice.res.R.drawable.public_add_image_selector);
    }

    /**
     * Green and purple use the yellow add-image selector; red and blue use the default one.
     */
    public static final HomeTheme createGreen() {
        return new HomeTheme(2, cn.norvavio.moffice.res.R.color.home_theme_color_green, cn.norvavio.moffice.res.R.drawable.home_theme_green_selector, cn.norvavio.moffice.res.R.drawable.public_add_image_selector_yellow);
    }

    public static final HomeTheme createRed() {
        return new HomeTheme(1, cn.norvavio.moffice.res.R.color.phone_home_pink_statusbar_color, cn.norvavio.moffice.res.R.drawable.home_theme_red_selector, cn.norvavio.moffice.res.R.drawable.public_add_image_selector);
    }

    public static final HomeTheme createPurple() {
        return new HomeTheme(4, cn.norvavio.moffice.res.R.color.home_theme_color_purple, cn.norvavio.moffice.res.R.drawable.home_theme_purple_selector, cn.norvavio.moffice.res.R.drawable.public_add_image_selector_yellow);
    }

    public int getThemeId() {
        return this.themeId;
    }

    public boolean matchesId(int themeId) {
        return this.themeId == themeId;
    }

    public int getColorRes() {
        return this.colorRes;
    }

    public int getSelectorRes() {
        return this.selectorRes;
    }

    public int getAddImageRes() {
        return this.addImageRes;
    }

    /**
     * Compares only themeId and requires exactly the same runtime class, so an instance of a
     * subclass never equals a plain HomeTheme.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this != obj) {
            if (obj == null) {
                equal = false;
            } else if (getClass() != obj.getClass()) {
                equal = false;
            } else if (this.themeId != ((HomeTheme) obj).themeId) {
                equal = false;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it uses only themeId; red (id 1) hashes to 32.
        return this.themeId + 31;
    }
}
