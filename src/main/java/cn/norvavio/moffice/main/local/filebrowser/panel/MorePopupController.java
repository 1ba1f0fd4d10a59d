/*
 * Supplies the extra rows of the home more-menu popup for the host browser and handles clicks on
 * them. showPopup and hidePopup send the same lazily created MorePopupView through EventCenter,
 * where it acts as an extra item provider. getExtraView builds the sort and delete rows from the
 * host's sort type. onClick runs the host's menu action, then the dismiss action that the popup
 * has set. A click within 200 ms of the last accepted one is dropped.
 */
package cn.norvavio.moffice.main.local.filebrowser.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.BaseFileBrowser;
import cn.norvavio.moffice.main.local.home.panel.MorePopupMenu;
import cn.norvavio.moffice.res.R;

public class MorePopupController {
    private BaseFileBrowser host = null;
    private MorePopupView moreView;
    /**
     * Starts at construction time, so a click within 200 ms after construction is also dropped.
     */
    public long lastClickTime = System.currentTimeMillis();

    public MorePopupController(BaseFileBrowser allDocsFileBrowser) {
        this.host = allDocsFileBrowser;
    }

    // Ignores clicks that follow the previous one within 200 ms.
    private boolean isClickAllowed() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: after a click accepted at 1000 ms, a click at 1150 ms is dropped and the time
        // stays 1000. A click at 1250 ms is accepted and becomes the new time. Because of abs, a
        // clock that moves back by 200 ms or more also lets a click through.
        boolean allowed = Math.abs(currentTimeMillis - this.lastClickTime) >= 200;
        if (allowed) {
            this.lastClickTime = currentTimeMillis;
        }
        return allowed;
    }

    private class MorePopupView implements View.OnClickListener, MorePopupMenu.ExtraItemProvider {
        /**
         * Set by the popup through setDismissAction and run after each accepted click; while it is
         * null, clicks only run the action.
         */
        Runnable onDismiss;

        private MorePopupView() {
        }

        @Override // cn.norvavio.moffice.main.local.home.panel.MorePopupMenu.ExtraItemProvider
        public View getExtraView() {
            View popupView = LayoutInflater.from(MorePopupController.this.host.getActivity()).inflate(R.layout.pad_home_filebrowser_more_dialog, null);
            View sortRow = popupView.findViewById(R.id.pad_home_filebrowser_more_dialog_more_sort);
            // Sort type 4 hides the sort row and turns the delete row into a clear-record row with
            // its own icon and text. Sort type 2 hides the delete row.
            sortRow.setVisibility(4 != MorePopupController.this.host.getSortType() ? View.VISIBLE : View.GONE);
            sortRow.setOnClickListener(this);
            View deleteRow = popupView.findViewById(R.id.pad_home_filebrowser_more_dialog_more_delete);
            deleteRow.setVisibility(MorePopupController.this.host.getSortType() != 2 ? View.VISIBLE : View.GONE);
            ((ImageView) deleteRow.findViewById(R.id.pad_home_filebrowser_more_delete_btn)).setImageResource(4 != MorePopupController.this.host.getSortType() ? R.drawable.pad_home_delete_file : R.drawable.newui_docsinfo_clearrecord);
            ((TextView) deleteRow.findViewById(R.id.pad_home_filebrowser_more_delete_txt)).setText(4 != MorePopupController.this.host.getSortType() ? R.string.public_delete : R.string.documentmanager_deleteRecord);
            deleteRow.setOnClickListener(this);
            return popupView;
        }

        @Override // cn.norvavio.moffice.main.local.home.panel.MorePopupMenu.ExtraItemProvider
        public void setDismissAction(Runnable runnable) {
            this.onDismiss = runnable;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // A dropped click neither runs an action nor dismisses the popup.
            if (MorePopupController.this.isClickAllowed()) {
                int id = view.getId();
                if (id == R.id.pad_home_filebrowser_more_dialog_more_sort) {
                    MorePopupController.this.host.onMenuAction(0);
                } else if (id == R.id.pad_home_filebrowser_more_dialog_more_delete) {
                    MorePopupController.this.host.onMenuAction(3);//delete
                }
                if (this.onDismiss != null) {
                    this.onDismiss.run();
                }
            }
        }
    }

    private MorePopupView getMoreView() {
        if (this.moreView == null) {
            this.moreView = new MorePopupView();
        }
        return this.moreView;
    }

    public void showPopup() {
        // The add and clear events both carry the single instance from getMoreView.
        EventCenter.getInstance().sendEvent(EventName.home_add_more_popup_view, getMoreView());
    }

    public void hidePopup() {
        EventCenter.getInstance().sendEvent(EventName.home_clear_more_popup_view, getMoreView());
    }
}
