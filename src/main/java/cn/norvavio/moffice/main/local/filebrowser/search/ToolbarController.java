/*
 * Supplies a click listener that first closes the browser's more menu and then opens its sort
 * menu.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import android.view.View;

import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser;

public class ToolbarController {
    private BaseFileBrowser browser = null;

    public ToolbarController(BaseFileBrowser baseFileBrowser) {
        this.browser = baseFileBrowser;
    }

    public class ToolbarClickListener implements View.OnClickListener {
        public ToolbarClickListener() {
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            ToolbarController.this.browser.dismissMoreMenu();
            ToolbarController.this.browser.showSortMenu();
        }
    }
}
