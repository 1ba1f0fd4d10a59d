/*
 * Supplies empty defaults for destroy, configuration change, resume and pause, so a subclass has
 * to implement only getView and onRefresh.
 */
package cn.norvavio.moffice.main.local.home.panel;

import android.content.res.Configuration;

public abstract class HomeSectionBase implements HomeSection {
    @Override
    public void onDestroy() {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}
}
