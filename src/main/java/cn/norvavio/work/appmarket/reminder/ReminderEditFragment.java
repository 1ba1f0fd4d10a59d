/*
 * Add-reminder form with a date, a repeat period and a text field. It reads its mode and starting
 * time from the host activity's intent in onCreate, builds its dialogs, and then fills the views
 * in onCreateView. The date goes through ReminderDateActivity as a result request, and the period
 * goes through a DurationPicker dialog; both end in updateDateTime, which keeps calendar and
 * period in sync with the labels. While resumed, the fragment registers a back-key listener with
 * its BackKeyHost, so leaving with typed text asks for confirmation first. Saving checks that the
 * remind time is still in the future, then either returns formatted text to the caller or adds the
 * reminder to the data store.
 */
package cn.norvavio.work.appmarket.reminder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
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
import cn.norvavio.work.appmarket.reminder.widget.CalendarDay;
import cn.norvavio.work.appmarket.reminder.widget.DurationPicker;
import cn.norvavio.work.appmarket.schedule.calendar.CalendarUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.CalendarUtils;
import cn.norvavio.work.base.util.EmojiFilterUtil;
import cn.norvavio.work.base.widget.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Form for a new reminder. Mode 1, the default when the extra is missing, returns "【yyyy-MM-dd
 * HH:mm】\n" plus the typed text as "cn.norvavio.work.reminder.content". Any other mode, such as 0,
 * stores the reminder.
 */
public class ReminderEditFragment extends Fragment {
    public static final String simpleName = ReminderEditFragment.class.getSimpleName();

    /**
     * Index of the repeat choice from DurationPicker; 0 until the user picks another. The period
     * row is hidden in mode 1, so there it stays 0.
     */
    private int period = 0;
    private int mode;

    private TextView dateView;
    private TextView periodView;
    private TextView periodTitleView;
    private EditText contentInput;
    private Button saveButton;

    private DurationPicker periodDialog;
    private CustomDialog exitDialog;
    /**
     * The data-package store, not this package's ReminderManager, which only hands it out.
     */
    private cn.norvavio.work.appmarket.reminder.data.ReminderManager dataStore;

    private BackKeyHost.BaseKeyListener keyListener;
    private BackKeyHost host;
    /**
     * Overwritten in onCreate with the intent's start time, then moved one hour later in
     * initViews.
     */
    private Calendar calendar = CalendarDay.today().getCalendar();
    public static ReminderEditFragment newInstance() {
        return new ReminderEditFragment();
    }

    private void saveResult(long time) {
        // Formats in the device's default locale and time zone; a time of 14:30 gives a first line
        // ending in "14:30】", followed by the typed text on the next line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(time);
        String dateTimeStr = "【" + format.format(date) + "】\n";
        String dataStr = contentInput.getText().toString();
        String result = dateTimeStr + dataStr;
        Intent intent = new Intent();
        intent.putExtra("cn.norvavio.work.reminder.content", result);
        // The result goes to the activity that started the host activity for a result; the host
        // then finishes.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void initViews(View v) {

        dateView = (TextView) v.findViewById(R.id.schedule_date);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateDialog();
            }
        });

        periodTitleView = (TextView) v.findViewById(R.id.remind_period_title);
        periodView = (TextView) v.findViewById(R.id.schedule_period);
        periodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!periodDialog.isShowing()) {
                    periodDialog.show();
                }
            }
        });

        // Caps the text at 512 characters; the over-limit toast goes through ClickThrottle, so
        // typing against the limit does not stack up toasts.
        MaxLengthInputFilter maxLengthInputFilter = new MaxLengthInputFilter(512);
        maxLengthInputFilter.setOnLimitListener(new MaxLengthInputFilter.OnLimitExceededListener() {
            @Override
            public void onLimitExceeded() {
                if (!ClickThrottle.isRapidClick()) {
                    ToastUtil.showToastString(ReminderEditFragment.this.getActivity(),
                            ReminderEditFragment.this.getString(R.string.market_reminder_input_tip));
                }
            }
        });

        contentInput = (EditText) v.findViewById(R.id.reminder_content);
        contentInput.setFilters(new InputFilter[]{maxLengthInputFilter,
                EmojiFilterUtil.createFilter(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastRes(getActivity(), R.string.market_reminder_no_support_emoji);
                    }
                })
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The save button's enabled state doubles as the "has unsaved text" flag that the
                // back-key listener checks.
                if (s.length() > 0) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        saveButton = (Button) v.findViewById(R.id.schedule_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored time is the chosen time after ReminderDataItem.skipWeekend has
                // applied the period. It is compared with the current instant; the Locale passed
                // to Calendar does not change the millisecond value.
                long time = ReminderDataItem.skipWeekend(period, calendar.getTimeInMillis());
                if (time < Calendar.getInstance(Locale.CHINA).getTimeInMillis()) {
                    ToastUtil.showToastRes(getActivity(), R.string.market_reminder_date_tip);
                    return;
                }

                // Mode 1 returns the text to the caller and stores nothing; any other mode adds
                // the reminder and closes the screen through the activity's back handling.
                if (mode == 1) {
                    saveResult(time);
                } else {
                    dataStore.addReminder(contentInput.getText().toString(), time, period, null);
                    getActivity().onBackPressed();
                }
            }
        });

        // Disabled at the start, because the text field begins empty.
        saveButton.setEnabled(false);
        // The default remind time is one hour after the starting time, for example 09:20 becomes
        // 10:20.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        updateDateTime(calendar, period);
    }

    /**
     * Adopts the given Calendar object as the fragment's own. It truncates to whole minutes, so
     * 10:15:42.500 becomes 10:15:00.000, then redraws the period and date labels. It needs the
     * views, so it must run after initViews has bound them.
     */
    private void updateDateTime(Calendar calendar, int period) {
        this.calendar = calendar;
        this.calendar.set(Calendar.MILLISECOND, 0);
        this.calendar.set(Calendar.SECOND, 0);
        this.period = period;
        periodView.setText(DurationPicker.formatDuration(this.calendar.getTimeInMillis(),
                period, getActivity(), 0));
        dateView.setText(CalendarUtils.formatDateTime(this.calendar, getActivity()));
    }

    private void initDialogs() {
        periodDialog = new DurationPicker(getActivity(), new DurationPicker.OnDurationSelectedListener() {
            @Override
            public void onDurationSelected(int which, String customFormat) {
                // The picker's index becomes the new period, and the labels are recomputed against
                // the current calendar.
                period = which;
                updateDateTime(calendar, period);
            }
        });

        periodDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The picker opens on the current time and period each time it is shown, not on
                // its last state.
                periodDialog.setSelection(calendar.getTimeInMillis(),
                        period, 0);
            }
        });

        exitDialog = new CustomDialog(getActivity());
        exitDialog.setMessage(R.string.market_reminder_exit_tip);

        exitDialog.setPositiveButton(R.string.market_reminder_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Calls onBackPressed directly, which does not go through onKeyDown, so the key
                // listener is not triggered again and the host closes.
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

    private void updateModeUI() {
        // In mode 1 the period row is hidden and the save button is relabelled, because only the
        // date and the text go back to the caller.
        if (mode == 1) {
            saveButton.setText(R.string.market_reminder_outer_add);
            periodView.setVisibility(View.GONE);
            periodTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be hosted by a BackKeyHost; the cast fails otherwise.
        host = (BackKeyHost) getActivity();
        keyListener = new BackKeyHost.BaseKeyListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                boolean result = false;
                // Back with an empty field leaves at once. With text, it opens the exit dialog
                // unless that dialog is already showing, and the key counts as handled either way.
                // Other keys return false, which BackKeyHost returns without any default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!saveButton.isEnabled()) {
                        getActivity().onBackPressed();
                    } else if (!exitDialog.isShowing()) {
                        exitDialog.show();
                    }

                    result = true;
                }

                return result;
            }
        };

        dataStore = ReminderManager.getInstance().getDataStore();
        mode = getActivity().getIntent().getIntExtra("cn.norvavio.work.reminder.add.mode", 1);

        // The starting time is the "cn.norvavio.work.schedule.add.date" extra or, if absent, now on the
        // China calendar. initViews then adds one hour.
        calendar.setTimeInMillis(getActivity().getIntent().getLongExtra(
                "cn.norvavio.work.schedule.add.date", CalendarUtil.getChinaCalendar().getTimeInMillis()));
        // The dialogs are built before onCreateView, so the period view and the key listener find
        // them in place.
        initDialogs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.market_reminder_add_fragment, container, false);
        initViews(v);
        // Must follow initViews, because it changes views that initViews binds.
        updateModeUI();

        return v;
    }

    private void openDateDialog() {
        if (!ClickThrottle.isRapidClick()) {
            Intent intent = new Intent(getActivity(), ReminderDateActivity.class);
            // Passes the current calendar as the starting selection; the reply arrives in
            // onActivityResult under request code 1001.
            intent.putExtra("cn.norvavio.work.default.date", calendar);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001
                && resultCode == Activity.RESULT_OK) {
            Calendar ca = Calendar.getInstance();
            // ReminderDateActivity puts this extra on every OK result, so the default of 0 is not
            // expected here. The chosen time then goes through the same minute truncation as other
            // changes, and the period is kept.
            ca.setTimeInMillis(data.getLongExtra("cn.norvavio.work.select.date", 0));
            updateDateTime(ca, this.period);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The host forwards keys to this fragment only while it is resumed; the listener reads
        // saveButton and exitDialog, which exist by then.
        host.clearKeyListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        host.setKeyListener(keyListener);
    }
}
