/*
 * Base screen for the reminder pages. It shows the shared reminder layout with a toolbar, and puts
 * the fragment that a subclass builds into the reminder container. The hosted fragment can
 * register a BaseKeyListener. While one is set, both hardware keys and the toolbar back button go
 * to that listener instead of the default handling. Subclasses change the toolbar fields (title,
 * add and finish buttons) in their own onCreate after calling super, because initToolbar assigns
 * those fields there.
 */
package cn.norvavio.work.appmarket.reminder;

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

public abstract class BackKeyHost extends SwipeBackBaseActivity {
    /**
     * The toolbar back button calls onKey with KEYCODE_BACK and a null event, so an implementation
     * must not rely on the event being present.
     */
    interface BaseKeyListener {
        boolean onKey(int keyCode, KeyEvent event);
    }

    private BaseKeyListener keyListener;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected ImageView backButton;
    protected ImageView addButton;
    protected TextView finishButton;

    protected abstract Fragment createFragment();

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.reminder_toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.reminder_toolbar_title);

        backButton = (ImageView) toolbar.findViewById(R.id.reminder_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a registered key listener handles the toolbar back button like the back key
                if (keyListener != null) {
                    keyListener.onKey(KeyEvent.KEYCODE_BACK, null);
                } else {
                    onBackPressed();
                }
            }
        });

        addButton = (ImageView) toolbar.findViewById(R.id.reminder_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAddClicked();
            }
        });

        // The finish button starts out hidden; ReminderDateActivity makes it visible and gives it
        // a click handler.
        finishButton = (TextView) toolbar.findViewById(R.id.reminder_calender_finish);
        finishButton.setVisibility(View.GONE);
    }

    private void onAddClicked() {
        ReminderAddActivity.start(BackKeyHost.this);
    }

    public void setKeyListener(BaseKeyListener l) {
        keyListener = l;
    }

    public void clearKeyListener() {
        keyListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_reminder_activity);

        // The toolbar must be set up first, because createFragment and the subclass onCreate code
        // that follows both run with these fields already in place.
        initToolbar();
        FragmentManager manager = getSupportFragmentManager();
        // When the activity is recreated, the FragmentManager puts the earlier fragment back into
        // the container, so createFragment is called and a fragment is added only when the
        // container is empty.
        Fragment fragment = manager.findFragmentById(R.id.reminder_container);
        if (fragment == null) {
            fragment = createFragment();
            manager.beginTransaction()
                    .add(R.id.reminder_container, fragment)
                    .commit();
        }

        setSwipeBackEnable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a listener is set, its result is returned as is and super.onKeyDown is skipped for
        // every key, not only back.
        if (keyListener != null) {
            return keyListener.onKey(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
