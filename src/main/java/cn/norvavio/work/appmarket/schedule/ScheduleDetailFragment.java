/*
 * Edits one stored reminder found by the id in the fragment arguments. onCreate looks up the item,
 * seeds selectedDate and reminderTime from it, and builds the duration picker and the delete and
 * exit dialogs; onCreateView then inflates the layout, and initViews wires the inputs. Text, date,
 * duration and switch changes go to setDateAndPeriod, or straight to hiding Save when the text is
 * empty; it refreshes the labels and compares the current values with the stored item to swap
 * between the Save and Delete buttons. Saving removes the old item and adds a new one, while
 * deleting only removes it. The back-key listener is set on the host activity in onResume and
 * cleared in onPause.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.MaxLengthInputFilter;
import cn.norvavio.work.appmarket.reminder.ReminderDateActivity;
import cn.norvavio.work.appmarket.reminder.ReminderManager;
import cn.norvavio.work.appmarket.reminder.ReminderUtils;
import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;
import cn.norvavio.work.appmarket.reminder.data.ReminderManager.ReminderCallback;
import cn.norvavio.work.appmarket.reminder.util.ClickThrottle;
import cn.norvavio.work.appmarket.reminder.widget.CalendarDay;
import cn.norvavio.work.appmarket.reminder.widget.DurationPicker;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.CalendarUtils;
import cn.norvavio.work.base.util.EmojiFilterUtil;
import cn.norvavio.work.base.widget.CustomDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment used to edit/view/delete a reminder.
 */
public class ScheduleDetailFragment extends Fragment {
    /**
     * Item being edited, looked up in onCreate. Null means the id matched nothing, and then no
     * dialogs, listeners or views are built.
     */
    private ReminderDataItem reminderItem;
    /**
     * Host activity, cast in onCreate. It receives the back-key listener on resume and has it
     * cleared on pause.
     */
    private ScheduleBaseActivity host;
    private CustomDialog deleteDialog;
    private TextView periodText;
    private TextView dateText;
    private DurationPicker periodPicker;
    private Button saveButton;
    private Button deleteButton;
    private CheckBox remindSwitch;
    private EditText contentInput;
    /**
     * Date and time picked for the reminder. It starts as today, is replaced by the stored setting
     * time in onCreate, and is then replaced by each date the date screen returns.
     */
    private Calendar selectedDate = CalendarDay.today().getCalendar();
    // reminder time, -1 if not set, otherwise set to selectedDate
    private Calendar reminderTime = CalendarDay.today().getCalendar();
    /**
     * Repeat period index passed to DurationPicker and stored as the item's type;
     * ScheduleUtils.filterByDate shows how each value from 0 to 5 is matched against a day.
     */
    private int period = 0;
    private CustomDialog exitDialog;
    /**
     * Back-key handler, created only when the item exists. It leaves at once when Delete is
     * visible and otherwise asks through exitDialog first.
     */
    private ScheduleBaseActivity.KeyListener backPressListener;

    /**
     * static creator functions
     */
    public static ScheduleDetailFragment newInstance(String itemId) {
        // The id is stored under this key and read back with getString in onCreate, so both sides
        // must use the same key string.
        Bundle args = new Bundle();
        args.putSerializable("cn.norvavio.work.schedule.reminder_id", itemId);
        ScheduleDetailFragment fragment = new ScheduleDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void openDatePicker() {
        // Skipped when ClickThrottle reports a rapid click, so repeated taps do not launch several
        // date screens.
        if (!ClickThrottle.isRapidClick()) {
            Intent intent = new Intent(getActivity(), ReminderDateActivity.class);
            intent.putExtra("cn.norvavio.work.default.date", selectedDate);
            intent.putExtra("cn.norvavio.work.appmarket.invoke.key",
                getString(R.string.market_schedule_date_select));
            // Request code 1001 is matched in onActivityResult, which reads the chosen time back.
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Stores the given Calendar itself as selectedDate, trims it to whole minutes, refreshes both
     * labels and then decides which button shows.
     */
    private void setDateAndPeriod(Calendar calendar, int newPeriod) {
        this.selectedDate = calendar;
        // reset to 0 seconds
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        this.period = newPeriod;
        periodText.setText(DurationPicker.formatDuration(selectedDate.getTimeInMillis(), newPeriod, getActivity(), 1));
        dateText.setText(CalendarUtils.formatDateTime(selectedDate, getActivity()));
        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(reminderItem.getSettingTime());
        // Save shows when any of four things differs from the stored item: the period versus its
        // type, the minute of the date, the text, or whether a remind time is set (-1 means none).
        // For example, switching the reminder off on an item that has a remind time makes the last
        // test true and enables Save.
        boolean enable = (newPeriod != reminderItem.type
            || !CalendarUtils.isSameMinute(selectedDate, old)
            || !reminderItem.content.equals(contentInput.getText().toString())
            || remindSwitch.isChecked() != (reminderItem.getRemindTime() != -1));
        setSaveEnabled(enable);
    }

    /**
     * Save and Delete are never shown together: Save is visible and enabled when there are
     * changes, and Delete is visible otherwise. The back-key listener reads Delete's visibility to
     * tell whether edits are pending.
     */
    private void setSaveEnabled(boolean enable) {
        saveButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        saveButton.setEnabled(saveButton.getVisibility() == View.VISIBLE);
        deleteButton.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    public void initViews(View view) {
        contentInput = (EditText) view.findViewById(R.id.reminder_content);
        // Content is capped at 512 characters. Going past the cap shows a tip, throttled by
        // ClickThrottle.
        MaxLengthInputFilter maxLengthInputFilter = new MaxLengthInputFilter(512);
        maxLengthInputFilter.setOnLimitListener(new MaxLengthInputFilter.OnLimitExceededListener() {
            @Override
            public void onLimitExceeded() {
                if (!ClickThrottle.isRapidClick()) {
                    ToastUtil.showToastString(getActivity(),
                        getString(R.string.market_reminder_input_tip));
                }
            }
        });
        // Filters run in array order, so the length filter comes before the emoji filter, whose
        // callback shows the no-emoji toast.
        contentInput.setFilters(new InputFilter[] {maxLengthInputFilter,
            EmojiFilterUtil.createEmojiFilter(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToastRes(getActivity(),
                        R.string.market_reminder_no_support_emoji);
                }
            })});
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Save shows only when both the stored and the new content are non-empty and
                // some field differs from the stored item. Clearing the field hides Save.
                if (!TextUtils.isEmpty(reminderItem.content) && !TextUtils.isEmpty(editable.toString())) {
                    setDateAndPeriod(selectedDate, period);
                } else {
                    setSaveEnabled(false);
                }
            }
        });

        // Tapping the date opens the separate date screen, and the result arrives in
        // onActivityResult.
        dateText = (TextView) view.findViewById(R.id.schedule_date);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        // The duration picker is built in onCreate. show is skipped while it is already open, so
        // repeated taps do not reopen it.
        periodText = (TextView) view.findViewById(R.id.schedule_period);
        periodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!periodPicker.isShowing()) {
                    periodPicker.show();
                }
            }
        });

        remindSwitch = (CheckBox) view.findViewById(R.id.schedule_remind_switch_button);
        // Starts on when the stored remind time is not -1. It is set before the listener is
        // attached, so this initial state does not run setDateAndPeriod.
        remindSwitch.setChecked(reminderItem.getRemindTime() != -1);
        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Save shows when the switch or any other field no longer matches the stored
                // item.
                setDateAndPeriod(selectedDate, period);
            }
        });

        saveButton = (Button) view.findViewById(R.id.schedule_save_btn);
        // Starts disabled; setSaveEnabled controls it afterwards.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickThrottle.isRapidClick()) {
                    // The remind time is the selected date when the switch is on, and -1 when it
                    // is off.
                    reminderTime.setTimeInMillis(remindSwitch.isChecked() ? selectedDate.getTimeInMillis() : -1);

                    // A set remind time earlier than now is refused with a tip, and nothing is
                    // saved; -1 (no reminder) skips this check. For example, picking yesterday at
                    // 09:00 with the switch on shows the date tip.
                    if (reminderTime.getTimeInMillis() < Calendar.getInstance(Locale.CHINA).getTimeInMillis()
                        && reminderTime.getTimeInMillis() != -1) {
                        ToastUtil.showToastRes(getActivity(), R.string.market_reminder_date_tip);
                    } else {
                        // An edit is stored as remove then add: the old item is removed, and a new
                        // one is created from the current content, setting time, remind time and
                        // period.
                        ReminderManager.getInstance().getDataStore()
                            .removeReminder(reminderItem, (ReminderCallback) null);
                        ReminderManager.getInstance().getDataStore().addReminder(
                            contentInput.getText().toString(),
                            selectedDate.getTimeInMillis(),
                            reminderTime.getTimeInMillis(),
                            period, 1, null);
                        // Closes the editor once the new item has been added.
                        getActivity().onBackPressed();
                    }
                }
            }
        });
        deleteButton = (Button) view.findViewById(R.id.schedule_del_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion needs confirmation through deleteDialog, built in onCreate.
                if (!deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }
        });
        // Filling the text fires afterTextChanged, so button state may be computed several times
        // here. The final setSaveEnabled(false) leaves only Delete showing on entry, whatever
        // those passes decided.
        contentInput.setText(reminderItem.content);
        // The stored type is the starting period.
        period = reminderItem.type;
        setDateAndPeriod(selectedDate, period);
        setSaveEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the date screen's result (code 1001) with RESULT_OK is used; any other result keeps
        // the current date.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Calendar calendar = Calendar.getInstance();
            // The chosen time comes back as epoch milliseconds, and a missing extra yields 0.
            long time = data.getLongExtra("cn.norvavio.work.select.date", 0);
            calendar.setTimeInMillis(time);
            setDateAndPeriod(calendar, period);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment lives in a ScheduleBaseActivity, whose key-listener methods onPause
        // and onResume call.
        host = (ScheduleBaseActivity) getActivity();
        Bundle arguments = getArguments();
        // A missing id gives an empty string. If no item matches, reminderItem stays null, none
        // of the listeners or dialogs below are created and the screen closes.
        String id = arguments.getString("cn.norvavio.work.schedule.reminder_id", "");
        // Looks up the id in the store's reminders list.
        reminderItem = ReminderUtils.findById(id, ReminderManager.getInstance().getDataStore().reminders);
        if (reminderItem == null) {
            getActivity().finish();
        } else {
            // Both calendars are seeded from the item: selectedDate from the setting time and
            // reminderTime from the remind time, which may be -1.
            selectedDate.setTimeInMillis(reminderItem.getSettingTime());
            reminderTime.setTimeInMillis(reminderItem.getRemindTime());

            backPressListener = new ScheduleBaseActivity.KeyListener() {
                @Override
                public boolean onKey(int keyCode, KeyEvent keyEvent) {
                    boolean handled = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // A visible Delete button means there are no unsaved changes, so back
                        // leaves at once; otherwise exitDialog asks first. Either way the back key
                        // is reported as handled.
                        if (deleteButton.isShown()) {
                            getActivity().onBackPressed();
                        } else if (!exitDialog.isShowing()) {
                            exitDialog.show();
                        }
                        handled = true;
                    }
                    return handled;
                }
            };

            periodPicker = new DurationPicker(
                getActivity(),
                new DurationPicker.OnDurationSelectedListener() {
                    @Override
                    public void onDurationSelected(int which, String text) {
                        // which is the chosen period index. It is stored and then run through
                        // setDateAndPeriod to refresh the label and the buttons.
                        period = which;
                        setDateAndPeriod(selectedDate, period);
                    }
                });
            periodPicker.setDialogTitle(R.string.market_schedule_duration);
            periodPicker.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Each time the picker opens, it is positioned on the current date and period.
                    periodPicker.setSelection(selectedDate.getTimeInMillis(), period, 1);
                }
            });

            deleteDialog = new CustomDialog(getActivity());
            deleteDialog.setMessage(R.string.market_reminder_delete_tip);
            deleteDialog.setPositiveButton(R.string.market_reminder_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Confirming removes the item with no callback and leaves the screen.
                        ReminderManager.getInstance().getDataStore()
                            .removeReminder(reminderItem, (ReminderCallback) null);
                        getActivity().onBackPressed();
                    }
                });
            deleteDialog.setNegativeButton(R.string.market_reminder_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            exitDialog = new CustomDialog(getActivity());
            exitDialog.setMessage(R.string.market_schedule_exit_tip);
            exitDialog.setPositiveButton(R.string.market_reminder_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Confirming leaves the screen without saving the pending edits.
                        getActivity().onBackPressed();
                    }
                });
            exitDialog.setNegativeButton(R.string.market_reminder_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without an item, onCreate has already finished the activity and built nothing, so no
        // view is inflated.
        if (reminderItem == null) {
            return null;
        }
        View view = inflater.inflate(
            R.layout.market_schedule_detail_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener on pause and setting it again on resume keeps only the resumed
        // fragment's listener on the host.
        host.clearKeyListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        host.setKeyListener(backPressListener);
    }

}
