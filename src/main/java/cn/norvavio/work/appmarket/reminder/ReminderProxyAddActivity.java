package cn.norvavio.work.appmarket.reminder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.work.appmarket.R;

/**
 * Without the add-mode extra the edit fragment defaults to mode 1. It then returns the formatted
 * text to the caller instead of storing a reminder.
 */
public class ReminderProxyAddActivity extends BackKeyHost {
    public static final String simpleName = ReminderProxyAddActivity.class.getSimpleName();

    @Override
    protected Fragment createFragment() {
        return ReminderEditFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addButton.setVisibility(View.GONE);
        titleView.setText(R.string.market_reminder_outer_toolbar_title);
    }
}
