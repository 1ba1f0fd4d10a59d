/*
 * The home screen used in selection mode. Creating an instance fills the shared
 * SelectActivityRegistry table. onCreate marks the application as in the foreground, records this
 * activity in ActivityHolder, sizes the window for tablets, opens the folder browser straight away
 * on Amazon builds, and copies the selection mode from the launching intent into SelectModeHolder.
 * For mode 1 it also copies a QR code string. onDestroy clears both holders, so this activity owns
 * that shared state while it lives. Launches are rerouted through the registry in the same way as
 * the other select screens.
 */
package cn.norvavio.moffice.other.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.main.local.home.HomeActivity;
import cn.norvavio.moffice.other.ActivityHolder;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.work.base.select.SelectModeHolder;

public class HomeSelectActivity extends HomeActivity {

    public HomeSelectActivity() {
        // The instance is discarded. Only the first construction fills the static table, and later
        // home screens leave it as it is.
        new SelectActivityRegistry();
    }
    private void applySelectMode() {
        final Bundle extras = getIntent().getExtras();
        // Only intents that carry KEY_HOME_SELECT_MODE change anything. Otherwise SelectModeHolder
        // keeps its previous values.
        if(extras == null || ! extras.containsKey("KEY_HOME_SELECT_MODE")) {
            return;
        }
        int selectMode = extras.getInt("KEY_HOME_SELECT_MODE");
        // Every mode value is stored. Only mode 1 goes on to look for a QR code string.
        SelectModeHolder.setSelectMode(selectMode);
        if(selectMode != 1) {
            return;
        }
        final String picQrcode = extras.getString("public_access_QRcode");
        // When StringUtils reports the string as blank, no QR code is stored.
        if(StringUtils.isBlank(picQrcode)) {
            return;
        }
        SelectModeHolder.setQrCode(picQrcode);
    }
    
    private void updateWindowSize() {
        SelectorSizing.applySize(this, getPage().createView());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowSize();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the foreground state is already 1 while the inherited
        // setup runs.
        OfficeApplication.getInstanceFromBase().setForegroundState(1);
        super.onCreate(savedInstanceState);
        // Cleared again in onDestroy.
        ActivityHolder.setActivity(this);
        updateWindowSize();
        if (VersionManager.getInstance().isAmazon()) {
            ActivityLauncher.startBrowserFolders(this, 10);
        }
        applySelectMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared mode and QR code here means a later screen does not inherit this
        // selection session.
        SelectModeHolder.clear();
        ActivityHolder.clearActivity();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
        case KeyEvent.KEYCODE_ESCAPE:
        case KeyEvent.KEYCODE_BACK:
            // Escape and Back both leave the page and finish the activity. Returning true keeps
            // the superclass from handling these keys.
            exitPage();
            finish();
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    @Override
    protected void onResume() {
        if (this != null) {
            super.onResume();
            // The home page is refreshed each time the activity returns to the foreground, after
            // the inherited resume.
            getHomePage().refreshPage();
        }
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            super.startActivityForResult(intent, requestCode, options);
            return;
        }
        // Absent key means -1, which is unregistered. A registered code such as 0 retargets the
        // intent to AllDocumentSelectActivity.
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
