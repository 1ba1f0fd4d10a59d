/*
 * Edits one stored reminder, found by the id passed to newInstance: its text, its scheduled time
 * and its repeat period. The calendar and period fields hold the pending values. updateTime
 * refreshes both labels and shows Save or Delete by comparing the pending values and the text with
 * the stored reminder. The date comes from ReminderDateActivity through request code 1001, and the
 * period from a DurationPicker dialog. Saving refuses a time earlier than now; otherwise it writes
 * the fields, reactivates the reminder and goes back. While resumed, back either leaves directly
 * or asks through exitDialog.
 */
package cn.norvavio.work.appmarket.reminder;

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
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;
import cn.norvavio.work.appmarket.reminder.util.ClickThrottle;
import cn.norvavio.work.appmarket.reminder.widget.DurationPicker;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.CalendarUtils;
import cn.norvavio.work.base.util.EmojiFilterUtil;
import cn.norvavio.work.base.widget.CustomDialog;

import java.util.Calendar;
import java.util.Locale;

public class ReminderDetailFragment extends Fragment {
    public static final String TAG = ReminderDetailFragment.class.getSimpleName();

    private EditText contentEdit;

    private TextView scheduleDateView;

    /**
     * Pending scheduled time. It starts from the reminder's setting time and is replaced by each
     * date picker result.
     */
    private Calendar calendar;

    private DurationPicker periodPicker;

    private TextView periodView;

    /**
     * Pending repeat type. It starts from reminder.type, and updateTime compares it with that
     * value.
     */
    private int period;

    private Button saveButton, deleteButton;

    private CustomDialog deleteDialog;

    private BackKeyHost backKeyHost;

    private BackKeyHost.BaseKeyListener backKeyListener;

    private CustomDialog exitDialog;
    /**
     * When no reminder matches the id, onCreate finishes the activity and onCreateView returns
     * null.
     */
    private ReminderDataItem reminder;

    /**
     * The id is stored as a Serializable under the key that onCreate casts back to String.
     */
    public static ReminderDetailFragment newInstance(String reminderId) {
        Bundle intent = new Bundle();
        intent.putSerializable("cn.norvavio.work.reminder.id", reminderId);
        ReminderDetailFragment fragment = new ReminderDetailFragment();
        fragment.setArguments(intent);
        return fragment;
    }

    /**
     * Runs from onCreate once the reminder is known. Confirming delete removes it from the data
     * store and goes back; confirming exit goes back and drops the edits.
     */
    private void initDialogs() {
        deleteDialog = new CustomDialog(getActivity());
        deleteDialog.setMessage(R.string.market_reminder_delete_tip);
        deleteDialog.setPositiveButton(R.string.market_reminder_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ReminderManager.getInstance().getDataStore().removeReminder(reminder, null);

                getActivity().onBackPressed();
            }
        });
        deleteDialog.setNegativeButton(R.string.market_reminder_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        exitDialog = new CustomDialog(getActivity());
        exitDialog.setMessage(R.string.market_reminder_exit_tip);
        exitDialog.setPositiveButton(R.string.market_reminder_exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().onBackPressed();
            }
        });
        exitDialog.setNegativeButton(R.string.market_reminder_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void initViews(View view) {
        contentEdit = (EditText) view.findViewById(R.id.context);
        contentEdit.setText(reminder.content);
        // Text is capped at 512 chars. ClickThrottle keeps a burst of over-long input from raising
        // a toast each time.
        MaxLengthInputFilter maxLengthInputFilter = new MaxLengthInputFilter(512);
        maxLengthInputFilter.setOnLimitListener(new MaxLengthInputFilter.OnLimitExceededListener() {
            @Override
            public void onLimitExceeded() {
                if (!ClickThrottle.isRapidClick()) {
                    ToastUtil.showToastString(getActivity(), getString(R.string.market_reminder_input_tip));
                }
            }
        });
        // The length filter runs first, then the emoji filter, which calls its Runnable to show a
        // toast.
        contentEdit.setFilters(new InputFilter[]{maxLengthInputFilter, EmojiFilterUtil.createFilter(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastRes(getActivity(), R.string.market_reminder_no_support_emoji);
            }
        })});

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher can only show Save, never hide it. It does nothing when the stored
                // content or the current text is empty, or when they are equal.
                if (!TextUtils.isEmpty(reminder.content) && !TextUtils.isEmpty(s.toString())) {
                    if (!reminder.content.equals(s.toString())) {
                        setSaveVisible(true);
                    }
                }
            }
        });

        scheduleDateView = (TextView) view.findViewById(R.id.reminder_hour);
        scheduleDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        deleteButton = (Button) view.findViewById(R.id.reminder_delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check keeps a second tap from reopening a dialog that is already
                // up.
                if (!deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }
        });

        saveButton = (Button) view.findViewById(R.id.schedule_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickThrottle.isRapidClick()) {
                    // The comparison uses epoch milliseconds, which do not depend on the locale.
                    Calendar cur = Calendar.getInstance(Locale.CHINA);
                    if (calendar.getTimeInMillis() < cur.getTimeInMillis()) {
                        ToastUtil.showToastRes(getActivity(), R.string.market_reminder_date_tip);
                    } else {
                        reminder.content = contentEdit.getText().toString();
                        // The remind time and the setting time both take the chosen time before
                        // adjustRemindTime runs and the store reactivates the reminder.
                        reminder.setRemindTime(calendar.getTimeInMillis());
                        reminder.setSettingTime(calendar.getTimeInMillis());
                        reminder.type = period;
                        reminder.adjustRemindTime();
                        ReminderManager.getInstance().getDataStore().reactivate(reminder);

                        getActivity().onBackPressed();
                    }
                }
            }
        });

        // Choosing a period stores it and reruns updateTime, so both labels and the Save/Delete
        // state follow.
        periodPicker = new DurationPicker(getActivity(), new DurationPicker.OnDurationSelectedListener() {
            @Override
            public void onDurationSelected(int type, String name) {
                period = type;
                updateTime(calendar, period);
            }
        });

        periodPicker.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each time the dialog opens, it is positioned at the pending time and period.
                periodPicker.setSelection(calendar.getTimeInMillis(), period, 0);
            }
        });

        periodView = (TextView) view.findViewById(R.id.schedule_period);
        // Starts from the stored reminder. updateTime in onCreateView overwrites it with the
        // pending values.
        periodView.setText(DurationPicker.formatDuration(reminder.getRemindTime(), reminder.type, getActivity(), 0));
        periodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!periodPicker.isShowing()) {
                    periodPicker.show();
                }
            }
        });
    }

    /**
     * Seconds and millis are zeroed in place; each caller passes this.calendar itself. For
     * example, with the period unchanged, the same minute as the setting time and unchanged text,
     * isModified is false and Delete shows. Moving the time by one minute shows Save.
     */
    private void updateTime(Calendar calendar, int period) {
        this.calendar = calendar;
        this.calendar.set(Calendar.MILLISECOND, 0);
        this.calendar.set(Calendar.SECOND, 0);
        periodView.setText(DurationPicker.formatDuration(this.calendar.getTimeInMillis(), period, getActivity(), 0));
        scheduleDateView.setText(CalendarUtils.formatDateTime(this.calendar, getActivity()));

        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(reminder.getSettingTime());
        boolean isModified = period != reminder.type || !CalendarUtils.isSameMinute(this.calendar, tempCal) ||
                !reminder.content.equals(contentEdit.getText().toString());
        setSaveVisible(isModified);
    }

    /**
     * Exactly one of Save and Delete is visible at a time. The back-key listener uses this to tell
     * whether there are pending changes.
     */
    private void setSaveVisible(boolean toSave) {
        saveButton.setVisibility(toSave ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(toSave ? View.GONE : View.VISIBLE);
    }

    /**
     * True for a one-off reminder (type 0) whose remind time has passed and which is not among the
     * data store's remindable items.
     */
    private boolean isOverdue() {
        return reminder != null && reminder.getRemindTime() < CalendarUtils.getCurrentTimeMillis()
                && reminder.type == 0 && !ReminderManager.getInstance().getDataStore().getRemindableItems().contains(reminder);
    }

    private void showDatePicker() {
        if (!ClickThrottle.isRapidClick()) {
            Intent intent = new Intent(getActivity(), ReminderDateActivity.class);
            // The whole Calendar goes as a Serializable extra. The answer comes back in
            // onActivityResult.
            intent.putExtra("cn.norvavio.work.default.date", calendar);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result for request 1001 is used. The new time replaces calendar while
        // the period is kept, and updateTime reruns.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTimeInMillis(data.getLongExtra("cn.norvavio.work.select.date", 0));
            calendar = selectedDate;
            updateTime(calendar, period);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String reminderId = (String) getArguments().getSerializable("cn.norvavio.work.reminder.id");

        // Looked up in the data store's reminders list. The host must implement BackKeyHost,
        // because the cast comes before the null check.
        reminder = ReminderUtils.findById(reminderId, ReminderManager.getInstance().getDataStore().reminders);
        backKeyHost = (BackKeyHost) getActivity();
        if (reminder == null) {
            getActivity().finish();
            return;
        }
        // Back leaves at once while Delete is shown. Otherwise, when Save is shown, it asks
        // through exitDialog. Back is always consumed.
        backKeyListener = new BackKeyHost.BaseKeyListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                boolean consume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 返回键
                    if (deleteButton.isShown()) {
                        getActivity().onBackPressed();
                    } else {
                        if (!exitDialog.isShowing()) {
                            exitDialog.show();
                        }
                    }
                    consume = true;
                }
                return consume;
            }
        };
        // The pending time starts from the setting time, not the remind time.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder.getSettingTime());

        period = reminder.type;

        initDialogs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (reminder == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.market_reminder_detail_fragment, container, false);
        initViews(view);
        // This must follow initViews, since it writes to the views and saveButton set up there.
        // The overdue check then overrides its Save/Delete choice: Save with a toast when overdue,
        // Delete otherwise.
        updateTime(calendar, period);
        if (isOverdue()) {
            setSaveVisible(true);
            ToastUtil.showToastRes(getActivity(), R.string.market_reminder_overdate);
        } else {
            setSaveVisible(false);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The key listener is registered only while resumed, so another screen can take back-key
        // handling.
        backKeyHost.clearKeyListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        backKeyHost.setKeyListener(backKeyListener);
    }
}
