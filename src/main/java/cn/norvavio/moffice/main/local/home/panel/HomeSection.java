/*
 * Contract for a content panel hosted by HomePage: it supplies the view that HomePage attaches,
 * and it receives the refresh and lifecycle calls that HomePage forwards.
 */
package cn.norvavio.moffice.main.local.home.panel;

import android.content.res.Configuration;
import android.view.View;

public interface HomeSection {
    View getView();

    void onRefresh();

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onResume();

    void onPause();
}
