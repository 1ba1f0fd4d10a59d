/*
 * Base for the cloud screens. onCreate picks a theme by manufacturer before super.onCreate and
 * inflates the shared toolbar layout. It adds the subclass fragment only when the container is
 * empty, then binds the toolbar views. Subclasses run their own onCreate code after super returns,
 * so these views are set by then.
 */
package cn.norvavio.cloud.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.SwipeBackBaseActivity;

public abstract class BaseCloudActivity extends SwipeBackBaseActivity {

    protected Toolbar toolbar;
    protected ImageView backButton;
    protected ImageView midRightButton;
    protected ImageView rightButton;
    protected TextView titleView;
    protected ViewGroup navigationBar;

    /**
     * Must run after setContentView, or every lookup returns null; the navigation bar starts
     * hidden.
     */
    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.cloud_toolbar);
        backButton = (ImageView) findViewById(R.id.cloud_back_button);
        rightButton = (ImageView) findViewById(R.id.cloud_right_button);
        midRightButton = (ImageView)findViewById(R.id.cloud_mid_right_button);
        titleView = (TextView) findViewById(R.id.cloud_toolbar_title);
        navigationBar = (ViewGroup) findViewById(R.id.navigation_bar);
        navigationBar.setVisibility(View.GONE);
    }

    private void attachFragment() {

        FragmentManager fm = getSupportFragmentManager();


        // After recreation the fragment manager restores the old fragment, so createFragment is
        // not called; subclasses that keep it in createFragment must find it another way.
        Fragment existed = fm.findFragmentById(R.id.cloud_fragment_container);
        if (existed == null) {
            Fragment fragment = createFragment();
            if (fragment != null) {
                fm.beginTransaction()
                        .add(R.id.cloud_fragment_container,fragment)
                        .commit();
            }
        }
    }

    /**
     * A null return adds no fragment.
     */
    protected abstract Fragment createFragment();

    /**
     * OPPO's window animations clash with the swipe-back, so those devices get the theme without.
     */
    private boolean isOppoSystem() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView to take effect.
        if (isOppoSystem()) {
            setTheme(R.style.cloud_AppTheme_noAnimation);
        } else {
            setTheme(R.style.cloud_AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_base);
        attachFragment();
        findViews();
    }

}
