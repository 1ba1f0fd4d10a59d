/*
 * Hosts SCFolderPage inside BaseActivity. It passes the first back press, pause and resume on to
 * the page.
 */
package cn.norvavio.moffice.main.local.scfolder.view;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.norvavio.moffice.main.framework.BaseActivity;
import cn.norvavio.moffice.main.framework.Page;

public class SCFolderActivity extends BaseActivity {

    @Override
    protected Page createPage() {
        return new SCFolderPage(this);
    }


    @Override
    protected Page getPage() {
        return getSCFolderPage();
    }


    protected SCFolderPage getSCFolderPage() {
        return (SCFolderPage) page;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is in place while the base class creates the
        // activity.
        storagePermissionRequired = false;
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press goes to the page; with SCFolderTabController that
        // call always returns true, so the default handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (getSCFolderPage().handleBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        // Pausing calls the controller's onDataChanged, which dismisses any open dialog of the
        // list logic.
        getSCFolderPage().pauseContent();
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Content is reloaded only when checkStoragePermission(true) succeeds.
        if (checkStoragePermission(true)) {
            getSCFolderPage().refreshContent();
        }
    }
}
