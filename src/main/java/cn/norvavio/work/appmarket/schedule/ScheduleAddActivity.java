/*
 * Hosts ScheduleAddFragment in the shared schedule layout, hides the toolbar's add button and sets
 * the title for adding a schedule.
 */
package cn.norvavio.work.appmarket.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.work.appmarket.R;

public class ScheduleAddActivity extends ScheduleBaseActivity {

    public static final String TAG = ScheduleAddActivity.class.getSimpleName();

    public static void start(Context context, long defaultTime) {

        Intent intent = new Intent(context, ScheduleAddActivity.class);
        // The fragment reads this extra in its onCreate as the initial schedule time in epoch
        // milliseconds, so the key must match there.
        intent.putExtra("cn.norvavio.work.default_time", defaultTime);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return ScheduleAddFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it inflates the toolbar and assigns addButton and
        // titleView.
        super.onCreate(savedInstanceState);

        addButton.setVisibility(View.GONE);
        titleView.setText(R.string.market_schedule_add);
    }
}
