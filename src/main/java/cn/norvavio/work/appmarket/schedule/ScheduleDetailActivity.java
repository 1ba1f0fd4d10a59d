/*
 * Shows one schedule entry in ScheduleDetailFragment, identified by a reminder id passed in the
 * launching intent. It hides the add button and sets a detail title.
 */
package cn.norvavio.work.appmarket.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.work.appmarket.R;

public class ScheduleDetailActivity extends ScheduleBaseActivity {

    public static final String TAG = ScheduleDetailActivity.class.getSimpleName();

    public static void start(Context context, String reminderId) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        // createFragment reads the id back from this same key, so the two must match.
        intent.putExtra("cn.norvavio.work.schedule.reminder_id", reminderId);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        // If the extra is missing, getStringExtra returns null and that null is passed to
        // newInstance.
        String reminderId = getIntent().getStringExtra("cn.norvavio.work.schedule.reminder_id");
        return ScheduleDetailFragment.newInstance(reminderId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs after super.onCreate, because the toolbar views exist only once the base class has
        // inflated them.
        super.onCreate(savedInstanceState);

        addButton.setVisibility(View.GONE);
        titleView.setText(R.string.market_schedule_detail);
    }
}
