/*
 * Page whose view and behaviour come from an SCFolderTabController. Root view, refresh, pause and
 * back handling are all delegated to it.
 */
package cn.norvavio.moffice.main.local.scfolder.view;

import android.app.Activity;
import android.view.View;

import cn.norvavio.moffice.main.framework.AbstractPage;
import cn.norvavio.moffice.main.local.scfolder.ctr.AbsSCFolderController;
import cn.norvavio.moffice.res.R;

public class SCFolderPage extends AbstractPage {

    private AbsSCFolderController controller;


    public SCFolderPage(Activity activity) {
        super(activity);
        createController();
    }


    private void createController() {
        controller = new SCFolderTabController(getActivity());
    }


    @Override
    public int getTitleResId() {
        return R.string.home_scf_folder_from_frequently;
    }


    @Override
    public View createView() {
        return controller.getRootView();
    }


    public void refreshContent() {
        controller.refresh();
    }


    public void pauseContent() {
        controller.onDataChanged();
    }


    public boolean handleBack() {
        return controller.onBackPressed();
    }
}
