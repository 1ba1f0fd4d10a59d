/*
 * A form for creating a schedule entry: content text, a date and time, a duration choice and a
 * reminder switch, saved through ReminderManager's data store. onCreate sets scheduleDate from the
 * launching intent and builds the duration dialog; onCreateView wires the views. updateSchedule is
 * where the chosen date and duration are stored and both labels are refreshed, whether the change
 * comes from the dialog or from ReminderDateActivity under request code 1001. While the fragment
 * is resumed, it installs a back-key listener on the host activity, and it removes the listener on
 * pause.
 */
package cn.norvavio.work.appmarket.schedule;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.MaxLengthInputFilter;
import cn.norvavio.work.appmarket.reminder.ReminderDateActivity;
import cn.norvavio.work.appmarket.reminder.ReminderManager;
import cn.norvavio.work.appmarket.reminder.util.ClickThrottle;
import cn.norvavio.work.appmarket.reminder.widget.CalendarDay;
import cn.norvavio.work.appmarket.reminder.widget.DurationPicker;
import cn.norvavio.work.appmarket.schedule.calendar.CalendarUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.CalendarUtils;
import cn.norvavio.work.base.util.EmojiFilterUtil;

import java.util.Calendar;
import java.util.Locale;

public class ScheduleAddFragment extends Fragment {

    private ScheduleBaseActivity host;
    private EditText contentInput;
    private TextView dateView;
    private TextView periodView;
    private CheckBox remindSwitch;
    private DurationPicker periodPicker;
    private Calendar scheduleDate = CalendarDay.today().getCalendar();
    /**
     * Holds either scheduleDate's milliseconds or -1 for no reminder. It is rewritten on each save
     * click.
     */
    private Calendar remindTime = CalendarDay.today().getCalendar();
    private ScheduleBaseActivity.KeyListener backKeyListener;
    private Button saveButton;
    /**
     * The index of the chosen duration, passed to formatDuration, setSelection and the stored
     * reminder. It stays 0 until the user picks a duration.
     */
    private int durationIndex = 0;

    public static ScheduleAddFragment newInstance() {

        return new ScheduleAddFragment();
    }

    private void initViews(View view) {

        contentInput = (EditText) view.findViewById(R.id.reminder_content);

        // Limits the content to 512 characters. When input goes over the limit, a tip toast
        // appears unless ClickThrottle reports a rapid repeat.
        MaxLengthInputFilter maxLengthInputFilter = new MaxLengthInputFilter(512);
        maxLengthInputFilter.setOnLimitListener(new MaxLengthInputFilter.OnLimitExceededListener() {

            @Override
            public void onLimitExceeded() {
                if (!ClickThrottle.isRapidClick()) {
                    ToastUtil.showToastString(getActivity(), getString(R.string.market_reminder_input_tip));
                }
            }
        });

        // When the emoji filter runs its callback, a toast says emoji are not supported.
        contentInput.setFilters(new InputFilter[]{maxLengthInputFilter, EmojiFilterUtil.createEmojiFilter(new Runnable() {

            @Override
            public void run() {
                ToastUtil.showToastRes(getActivity(), R.string.market_reminder_no_support_emoji);
            }
        })});

        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled exactly when the text is non-empty. The watcher keeps this true
                // after every edit, including the prefill below, because setText also triggers it.
                if (s.length() > 0) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });
        dateView = (TextView) view.findViewById(R.id.schedule_date);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });
        periodView = (TextView) view.findViewById(R.id.schedule_period);
        periodView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The isShowing guard keeps a second click from reopening a dialog that is already
                // open.
                if (!periodPicker.isShowing()) {
                    periodPicker.show();
                }
            }
        });
        remindSwitch = (CheckBox) view.findViewById(R.id.schedule_remind_switch_button);
        // Reminders start off. With the switch unchecked, saving stores -1 as the remind time.
        remindSwitch.setChecked(false);
        //如果输入框为空，则保存按钮不可用
        saveButton = (Button) view.findViewById(R.id.schedule_save_btn);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                // -1 means no reminder
                remindTime.setTimeInMillis(remindSwitch.isChecked()?scheduleDate.getTimeInMillis():-1L);
                // With the switch on, the reminder is set to the schedule time itself. A time
                // already in the past is refused with a toast and nothing is saved. The -1 value
                // is left out of this check because it is always earlier than now.
                if (remindTime.getTimeInMillis() < Calendar.getInstance(Locale.CHINA).getTimeInMillis() && remindTime.getTimeInMillis() != -1L) {
                    ToastUtil.showToastRes(getActivity(), R.string.market_reminder_date_tip);
                    return;
                }
                ReminderManager.getInstance().getDataStore().addReminder(contentInput.getText().toString(), scheduleDate.getTimeInMillis(), remindTime.getTimeInMillis(), durationIndex, 1, null);
                // Leaves the form through the normal back path once the entry is stored.
                getActivity().onBackPressed();
            }
        });

        //预填默认内容
        if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("cn.norvavio.work.default_content"))) {
            // The content extra is optional. When it is absent or empty, the field starts blank
            // and Save stays disabled.
            contentInput.setText(getActivity().getIntent().getStringExtra("cn.norvavio.work.default_content"));
            boolean enabled = !TextUtils.isEmpty(contentInput.getText().toString());
            saveButton.setEnabled(enabled);
        }
        // Fills the date and duration labels from the defaults before the view is shown.
        updateSchedule(scheduleDate, durationIndex);
    }

    private void updateSchedule(Calendar date, int index) {
        //日程时间置整
        scheduleDate = date;
        // Zeroes seconds and milliseconds, so the stored time and the past-time check work in
        // whole minutes: 10:30:45.120 becomes 10:30:00.000. The Calendar passed in is changed and
        // becomes the field itself.
        scheduleDate.set(Calendar.MILLISECOND, 0);
        scheduleDate.set(Calendar.SECOND, 0);
        durationIndex = index;
        // The duration text is computed from both the start time and the index, so it is rebuilt
        // whenever either one changes.
        periodView.setText(DurationPicker.formatDuration(scheduleDate.getTimeInMillis(), index, getActivity(), 1));
        dateView.setText(CalendarUtils.formatDateTime(scheduleDate, getActivity()));
    }

    private void openDatePicker() {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ReminderDateActivity.class);
        // Passes the current Calendar as a Serializable extra so that the picker opens on it.
        intent.putExtra("cn.norvavio.work.default.date", scheduleDate);
        intent.putExtra("cn.norvavio.work.appmarket.invoke.key", getString(R.string.market_schedule_date_select));
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The result carries epoch milliseconds, and a missing extra gives 0. The current
            // duration index is kept.
            long timeStamp = data.getLongExtra("cn.norvavio.work.select.date", 0L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);
            updateSchedule(calendar, durationIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for onPause and onResume. The cast requires this fragment to be hosted by a
        // ScheduleBaseActivity.
        host = ((ScheduleBaseActivity) getActivity());

        //设置默认日程
        scheduleDate.setTimeInMillis(getActivity().getIntent().getLongExtra("cn.norvavio.work.default_time", CalendarUtil.getChinaCalendar().getTimeInMillis()));
        // Handles only the back key, routing it to onBackPressed. Other keys return false, and the
        // host then returns false from onKeyDown without calling its superclass.
        backKeyListener = new ScheduleBaseActivity.KeyListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    result = true;
                }
                return result;
            }
        };

        periodPicker = new DurationPicker(getActivity(), new DurationPicker.OnDurationSelectedListener() {
            @Override
            public void onDurationSelected(int duration, String label) {
                // A picked duration is stored and the labels are refreshed through updateSchedule.
                durationIndex = duration;
                updateSchedule(scheduleDate, durationIndex);
            }
        });
        periodPicker.setDialogTitle(R.string.market_schedule_duration);
        periodPicker.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each time the dialog opens, it is set to the current start time and index, so it
                // shows any earlier changes.
                periodPicker.setSelection(scheduleDate.getTimeInMillis(), durationIndex, 1);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.market_schedule_add_fragment, container, false);

        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing on pause and setting on resume means the host routes back presses here only
        // while this fragment is in the foreground.
        host.clearKeyListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        host.setKeyListener(backKeyListener);
    }
}
