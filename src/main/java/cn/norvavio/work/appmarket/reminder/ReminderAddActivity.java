/*
 * Screen for adding a new reminder. It hosts ReminderEditFragment and sets add mode 0, so the
 * fragment stores the reminder instead of returning text to the caller.
 */
package cn.norvavio.work.appmarket.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.work.appmarket.R;

public class ReminderAddActivity extends BackKeyHost {
    public static final String simpleName = ReminderAddActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, ReminderAddActivity.class);
        // Mode 0 is any value other than 1, so ReminderEditFragment saves through the data store
        // and then goes back.
        intent.putExtra("cn.norvavio.work.reminder.add.mode", 0);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return ReminderEditFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add button is hidden because this screen is already the add screen.
        addButton.setVisibility(View.GONE);
        titleView.setText(R.string.market_reminder_add);
    }
}
