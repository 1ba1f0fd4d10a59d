/*
 * A folder-browser screen for selection mode that sizes its window for tablets when created and on
 * every configuration change. It reroutes launches through the registry code stored under
 * KEY_OF_HOME_ACTIVITY.
 */
package cn.norvavio.moffice.other.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.norvavio.moffice.main.local.filebrowser.BrowserFoldersActivity;

public class BrowserFoldersSelectActivity extends
        BrowserFoldersActivity{



    private void updateWindowSize() {
        // On phones SelectorSizing returns without changing the view.
        SelectorSizing.applySize(this, getPage().createView());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateWindowSize();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            super.startActivityForResult(intent, requestCode, options);
            return;
        }
        // Example: extras carrying 7 send the intent to ScFolderSelectActivity. A missing key
        // gives -1, which is unregistered, so the intent stays as built.
        final int activityValue = extras.getInt(SelectActivityRegistry.KEY_OF_HOME_ACTIVITY, -1);
        if (SelectActivityRegistry.isUnregistered(activityValue)) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            final String activityClazzName = SelectActivityRegistry
                    .getActivityClassName(activityValue);
            assert activityClazzName != null;
            intent.setClassName(this, activityClazzName);
            super.startActivityForResult(intent, requestCode, options);
        }
    }

}
