/*
 * Wraps a local HomeTheme as a ThemeItem tagged color. It hands back the theme itself as its data
 * and the theme's hashCode as its hash.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.bean;

import cn.norvavio.moffice.main.local.home.theme.HomeTheme;

/**
 * 本地皮肤
 */
public class ColorItem implements ThemeItem {
    private HomeTheme colorTheme = null;

    public ColorItem(HomeTheme colorTheme) {
        this.colorTheme = colorTheme;
    }

    @Override
    public ThemeType getType() {
        return ThemeType.color;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getData() {
        return (T) colorTheme;
    }

    @Override
    public Object getHashCode() {
        // Throws NullPointerException if the item was built with a null theme.
        return colorTheme.hashCode();
    }
}
