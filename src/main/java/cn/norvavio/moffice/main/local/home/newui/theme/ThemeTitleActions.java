/*
 * Receives the title-bar action that the theme list passes on, with the selected flag already
 * filtered by device type, channel and language.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.view.View;

/**
 * 标题栏的操作
 */
public interface ThemeTitleActions {

    void setTitleAction(boolean selected, View.OnClickListener listener);
}
