/*
 * The roaming panel: it records the starting orientation, does nothing on refresh or configuration
 * change, and supplies no view.
 */
package cn.norvavio.moffice.main.local.home.panel;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

public class RoamingSection extends HomeSectionBase {
    private int orientation;

    public RoamingSection(Activity activity) {
        orientation = activity.getResources().getConfiguration().orientation;
    }

    @Override
    public View getView() {
        // Returns null. HomePage never attaches this section while isRoaming returns false.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {}
}
