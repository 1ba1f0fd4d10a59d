/*
 * Runs the overflow menu of the folder tab. The first open inflates the menu view and creates the
 * popup anchored to the clicked view. Each open refreshes the shortcut label. A click on an item
 * then does one of three things: toggles whether the current folder's key is kept in
 * PersistentKeys, opens the sort dialog through tabController.init, or starts delete mode; after
 * that the popup is hidden. The current folder always comes from tabController.getCurrentKey at
 * the time of the click.
 */
package cn.norvavio.moffice.main.local.scfolder.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.local.scfolder.a.PersistentKeys;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StorageAccessUtil;
import cn.norvavio.moffice.other.contextmenu.OffsetPopupMenu;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;

public class MoreMenuHelper {

    private final SCFolderTabController tabController;
    private OffsetPopupMenu popupMenu;
    private View moreMenuView;
    private TextView shortcutText;
    private TextView deleteText;


    public MoreMenuHelper(SCFolderTabController controller) {
        this.tabController = controller;
    }


    /**
     * Delete mode starts unless isWritableDir is true and isWritableDocumentPath is false for the
     * current key.
     */
    private void deleteCurrentFolder() {
        Activity context = tabController.getActivity();
        String key = tabController.getCurrentKey();
        if (!StorageAccessUtil.isWritableDir(context, key) || StorageAccessUtil.isWritableDocumentPath(context, key)) {
            tabController.enterDeleteMode();
        }
    }


    /**
     * Called after the toggle, so it reports the new state: added shows the added message,
     * otherwise the removed one.
     */
    private void showFolderToast() {
        int added = isFolderAdded() ? R.string.home_scf_folder_added : R.string.home_scf_folder_removed;
        ToastUtil.showToastResWithDuration(tabController.getActivity(), added, Toast.LENGTH_SHORT);
    }


    private View getMoreMenuView() {
        if (moreMenuView == null) {
            View.OnClickListener listener = new MoreMenuClickListener();
            LayoutInflater inflater = LayoutInflater.from(tabController.getActivity());
            moreMenuView =
                    inflater.inflate(R.layout.home_scfolder_more_menu, null, false);
            moreMenuView.findViewById(R.id.scf_more_menu_text).setOnClickListener(listener);
            moreMenuView.findViewById(R.id.scf_more_sort_text).setOnClickListener(listener);
            moreMenuView.findViewById(R.id.scf_more_delete_text).setOnClickListener(listener);
        }
        return moreMenuView;
    }


    /**
     * Relies on moreMenuView already existing, which the open listener ensures by building the
     * popup from getMoreMenuView first.
     */
    private void updateMenuText() {
        if (shortcutText == null) {
            shortcutText = (TextView) moreMenuView.findViewById(R.id.scf_more_menu_text);
            deleteText = (TextView) moreMenuView.findViewById(R.id.scf_more_delete_text);
        }
        // While the application reports isForeground, the shortcut and delete entries are hidden.
        // Otherwise the label offers "remove" when the folder is already added and "add" when it
        // is not.
        if (OfficeApplication.getInstanceFromBase().isForeground()) {
            shortcutText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
        } else {
            int text = isFolderAdded() ? R.string.home_scf_folder_remove_shortcut : R.string.home_scf_folder_add_shortcut;
            String more = tabController.getActivity().getString(text);
            shortcutText.setText(more);
        }
    }


    public View.OnClickListener getOpenListener() {
        return new MoreMenuOpenListener();
    }


    private PersistentPublicKeys getFolderKey() {
        String key = tabController.getCurrentKey();
        return PersistentKeys.getKey(key);
    }


    private boolean isFolderAdded() {
        return PersistentKeys.isPersistent(getFolderKey());
    }


    /**
     * Creates the popup only on first open and reuses it afterwards; the menu text is updated on
     * every open.
     */
    private class MoreMenuOpenListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (popupMenu == null) {
                popupMenu = new OffsetPopupMenu(view, getMoreMenuView(), true);
            }
            updateMenuText();
            popupMenu.showAsDropDownFromRight(-16, 0);
        }
    }


    private class MoreMenuClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.scf_more_menu_text) {
                // Flips the stored flag for the current folder, then shows the toast for the new
                // state.
                if (isFolderAdded()) {
                    PersistentKeys.setPersistent(getFolderKey(), false);
                    showFolderToast();
                } else {
                    PersistentKeys.setPersistent(getFolderKey(), true);
                    showFolderToast();
                }
            } else if (id == R.id.scf_more_sort_text) {
                tabController.init();
            } else if (id == R.id.scf_more_delete_text) {
                deleteCurrentFolder();
            }
            if (popupMenu != null) {
                popupMenu.hide();
            }
        }
    }
}
