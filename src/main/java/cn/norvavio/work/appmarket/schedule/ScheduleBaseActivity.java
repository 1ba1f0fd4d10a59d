/*
 * A shared shell for the schedule screens. It inflates a layout with a toolbar and a fragment
 * container, wires the toolbar's back button, and adds the subclass's fragment from createFragment
 * only when the container is empty. A fragment can register a KeyListener. While one is set, it
 * receives both the toolbar back click and each onKeyDown, replacing the default handling.
 */
package cn.norvavio.work.appmarket.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.base.SwipeBackBaseActivity;

/*日程提醒模块的activity基类，方便代码复用*/
public abstract class ScheduleBaseActivity extends SwipeBackBaseActivity {

    protected ImageView addButton;
    protected TextView finishButton;
    protected ImageView backButton;
    protected TextView titleView;
    private KeyListener keyListener;
    protected Toolbar toolbar;

    /*初始化头部栏*/
    private void initToolbar() {
        toolbar = ((Toolbar) findViewById(R.id.reminder_toolbar));
        titleView = ((TextView) toolbar.findViewById(R.id.reminder_toolbar_title));
        backButton = ((ImageView) toolbar.findViewById(R.id.reminder_back_button));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyListener != null) {
                    // Passes a null event, so a listener must not rely on the KeyEvent argument
                    // for toolbar clicks.
                    keyListener.onKey(KeyEvent.KEYCODE_BACK, null);
                } else {
                    onBackPressed();
                }
            }
        });
        addButton = (ImageView) toolbar.findViewById(R.id.reminder_add_button);
        finishButton = (TextView) toolbar.findViewById(R.id.reminder_calender_finish);
        // The finish control starts hidden on every schedule screen.
        finishButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initToolbar, which looks up views in it.
        setContentView(R.layout.market_schedule_activity);

        initToolbar();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change, the fragment manager restores the earlier fragment.
        // Checking first avoids adding a second copy.
        Fragment fragment = fragmentManager.findFragmentById(R.id.reminder_container);
        if (fragment == null) {
            fragment = createFragment();
            fragmentManager.beginTransaction().add(R.id.reminder_container, fragment).commit();
        }

        //防止日程模块上下左右滑动返回
        setSwipeBackEnable(false);
    }

    /**
     * Called from onCreate, so a subclass must prepare any state this method uses before it calls
     * super.onCreate.
     */
    protected abstract Fragment createFragment();

    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void clearKeyListener() {
        this.keyListener = null;
    }

    /**
     * onKey returns whether the key was handled.
     */
    interface KeyListener {
        boolean onKey(int keyCode, KeyEvent event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.keyListener != null) {
            // While a listener is set, its result is returned directly and the superclass never
            // sees the key.
            return this.keyListener.onKey(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
