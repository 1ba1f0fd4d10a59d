/*
 * An open-file screen for selection mode that sizes its window for tablets on creation and after
 * each configuration change. It uses the phone title root view rather than a page view.
 */
package cn.norvavio.moffice.other.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import cn.norvavio.moffice.res.R;

public class OpenSelectActivity extends cn.norvavio.moffice.main.open.phone.OpenActivity{
    

    protected void updateWindowSize() {
            // The layout parameters of the phone_title_view_root view receive the selector width
            // and height. The method is protected, so subclasses can size a different view.
            SelectorSizing.applySize(this, findViewById(R.id.phone_title_view_root));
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
    

}
