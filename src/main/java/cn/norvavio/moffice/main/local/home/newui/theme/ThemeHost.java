/*
 * Callbacks the theme grid uses to report an applied theme change and to set the title-bar action.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.view.View;

import cn.norvavio.moffice.main.local.home.theme.Theme;

/**
 * 皮肤设置页
 */
public interface ThemeHost {
    void onThemeChanged(Theme from, Theme to);

    void setTitleAction(boolean selected, View.OnClickListener listener);
}
