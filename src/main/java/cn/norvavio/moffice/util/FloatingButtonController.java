/*
 * Keeps the floating button's look and click handling in step with the theme reported by
 * ThemeManager. updateButtonState compares the current theme with the one it last handled. On a
 * change it installs a new FloatingMenuController as the click handler, calls intercept on it with
 * the action controller, and sets the button drawable for that theme. setActionController must be
 * called first; until then updateButtonState does nothing.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.moffice.main.local.home.theme.HomeTheme;
import cn.norvavio.moffice.main.local.home.theme.ImageTheme;
import cn.norvavio.moffice.main.local.home.theme.Theme;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.res.R;

public class FloatingButtonController {
    private FloatingActionController actionController;
    /**
     * Theme handled by the last update; it stays null before the first update and whenever
     * ThemeManager reports no theme.
     */
    private Theme currentMode;

    private ButtonInterceptor clickHandler;
    private final Context context;

    public FloatingButtonController(Context context) {
        this.currentMode = null;
        this.clickHandler = null;
        this.context = context;
    }

    public void updateButtonState() {
        if (actionController != null) {
            Theme theme = ThemeManager.getCurrentTheme();
            // The comparison is by identity: nothing is redone while ThemeManager returns the same
            // Theme object, but a distinct object runs the full update again.
            if (this.currentMode != null && this.currentMode == theme) {
            } else {
                RapidFloatingActionButton button = actionController.getFloatingButton();
                if (theme == null) {
                    this.currentMode = null;
                    // With no theme the existing handler is kept; a handler is created here only
                    // if none exists yet.
                    if (this.clickHandler == null) {
                        this.clickHandler = new FloatingMenuController(this.context, actionController);
                        this.clickHandler.intercept(actionController);
                    }
                } else if (theme instanceof HomeTheme) {
                    // Clearing the selected drawable makes FloatingActionController.onSelected
                    // expand the button instead of swapping its icon.
                    button.setButtonSelectedDrawable(null);
                    HomeTheme homeTheme = (HomeTheme) theme;
                    if (this.currentMode == null || !(this.currentMode instanceof HomeTheme)) {
                        this.currentMode = theme;
                        this.clickHandler = new FloatingMenuController(this.context, actionController);
                        this.clickHandler.intercept(actionController);
                    }

                    // Set on every update that reaches this branch, even when the handler is kept
                    // because the previous theme was also a HomeTheme.
                    button.setButtonDrawable(this.context.getResources().getDrawable(homeTheme.getAddImageRes()));
                } else if (theme instanceof ImageTheme) {
                    String themeName = ((ImageTheme) theme).getThemeName();
                    if ((this.currentMode == null) || !(this.currentMode instanceof ImageTheme) ||
                            (!TextUtils.isEmpty(themeName) && !themeName.equals(((ImageTheme) this.currentMode).getThemeName()))) {
                        if (null != null && ((ButtonInterceptor) null).intercept(this.actionController)) {
                            this.currentMode = theme;
                            this.clickHandler = null;
                        } else {
                            this.clickHandler = new FloatingMenuController(this.context, this.actionController);
                            this.clickHandler.intercept(this.actionController);
                            button.setButtonDrawable(this.context.getResources()
                                    .getDrawable(R.drawable.public_add_image_selector));
                        }
                    }
                }
            }
        }
    }

    public void setActionController(FloatingActionController controller) {
        this.actionController = controller;
    }
}
