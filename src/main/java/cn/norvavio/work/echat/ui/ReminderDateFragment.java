/*
 * Fragment showing a reminder date and time that defaults to one hour from now. Tapping the text
 * opens a picker activity named by class string, passing the current Calendar. The picked
 * milliseconds come back through onActivityResult. The choice survives recreation through the
 * saved-state key default_date, and getTimeInMillis exposes the current choice to the host.
 */
package cn.norvavio.work.echat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.util.CalendarUtils;
import cn.norvavio.work.echat.R;

import java.util.Calendar;

public class ReminderDateFragment extends Fragment {
    private TextView timeView;
    /**
     * Replaced as a whole by updateDate; onCreate sets its time before any view exists.
     */
    private Calendar calendar = Calendar.getInstance();

    public static ReminderDateFragment newInstance() {
        return new ReminderDateFragment();
    }

    /**
     * Requires timeView, so it must run only after onCreateView has assigned it.
     */
    private void updateDate(Calendar calendar) {
        this.calendar = calendar;
        String value = CalendarUtils.formatDateTime(this.calendar, getActivity());
        timeView.setText(value);
    }

    private void openDatePicker() {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "cn.norvavio.work.appmarket.reminder.ReminderDateActivity");
        // The Calendar goes in as a Serializable extra so the picker can start from the current
        // choice.
        intent.putExtra("cn.norvavio.work.default.date", calendar);
        // Request code 1001 is the one onActivityResult checks for.
        startActivityForResult(intent, 1001);
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && null != data) {
            if (requestCode == 1001) {
                Calendar cal = Calendar.getInstance();
                // A result missing the extra falls back to now plus 60 * 60 * 1000 = 3,600,000 ms,
                // which is one hour.
                cal.setTimeInMillis(data.getLongExtra("cn.norvavio.work.select.date", System.currentTimeMillis() + 60 * 60 * 1000));
                updateDate(cal);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored value wins over the same one-hour default.
        long defaultTime = System.currentTimeMillis() + 60 * 60 * 1000;
        if (savedInstanceState != null) {
            long time = savedInstanceState.getLong("default_date", defaultTime);
            calendar.setTimeInMillis(time);
        } else {
            calendar.setTimeInMillis(defaultTime);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putLong("default_date", calendar.getTimeInMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.echat_reminder_select_date_layout, container, false);
        timeView = (TextView) root.findViewById(R.id.time);
        timeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                openDatePicker();
            }
        });
        // Shows the current choice immediately, including one restored in onCreate.
        updateDate(calendar);
        return root;
    }

}
