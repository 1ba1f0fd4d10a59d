/*
 * Hosts ReminderDateFragment behind the toolbar, with the finish button shown. When finish is
 * pressed, the picked time is either returned to the caller or rejected with a toast. The toolbar
 * title comes from an optional title extra.
 */
package cn.norvavio.work.appmarket.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.base.ToastUtil;

import java.util.Calendar;

/**
 * Date picker screen. It expects a Calendar under "cn.norvavio.work.default.date" and returns the
 * chosen time in milliseconds under "cn.norvavio.work.select.date".
 */
public class ReminderDateActivity extends BackKeyHost {
    private ReminderDateFragment dateFragment;

    @Override
    protected Fragment createFragment() {
        Calendar calendar = (Calendar) getIntent().
                getSerializableExtra("cn.norvavio.work.default.date");

        // The time of the passed Calendar becomes the fragment's starting selection, and the
        // fragment is kept so that the finish handler can read the current choice.
        dateFragment = ReminderDateFragment.newInstance(calendar.getTimeInMillis());
        return dateFragment;
    }

    /**
     * Shows the meeting-specific tip when the invoke key matches the meeting title string, and
     * returns whether it did; the caller then shows the generic tip only if this returns false.
     */
    private boolean showMeetingDateTip() {
        String invokeType = getIntent().getStringExtra(
                "cn.norvavio.work.appmarket.invoke.key");
        if (getString(R.string.market_meeting_title).
                equalsIgnoreCase(invokeType)) {
            ToastUtil.showToastRes(this,
                    R.string.market_meeting_date_tip);
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String invokeKey = getIntent().getStringExtra("cn.norvavio.work.appmarket.invoke.key");
                // A schedule-date invoke key accepts any time, past ones included; otherwise the
                // pick must not be earlier than now. For example, with no invoke key, picking
                // 09:00 today at 10:00 is rejected with a tip, and the screen stays open.
                if (getString(R.string.market_schedule_date_select).
                        equalsIgnoreCase(invokeKey)
                        || dateFragment.getSelectedTimeInMillis() >= System.currentTimeMillis()) {
                    Intent data = new Intent();
                    data.putExtra("cn.norvavio.work.select.date", dateFragment.getSelectedTimeInMillis());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    if (!showMeetingDateTip()) {
                        ToastUtil.showToastRes(ReminderDateActivity.this,
                                R.string.market_reminder_date_tip);
                    }
                }
            }
        });


        String title = getIntent().getStringExtra("cn.norvavio.work.appmarket.reminder.title");
        // A caller-supplied title takes precedence; without one the generic reminder-time title is
        // used.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.market_reminder_time);
        }
    }
}
