package cn.norvavio.work.appmarket.reminder.widget;

import android.content.Context;

import cn.norvavio.work.appmarket.R;

import java.util.Calendar;

/**
 * Picks how a reminder or schedule repeats: 0 once, 1 every day, 2 every workday, 3 every week,
 * 4 every month, 5 every year (ReminderDataItem.type). The labels name the day the repeat falls
 * on, from the item's time; mode 0 uses the reminder's labels, mode 1 the schedule's.
 */
public class DurationPicker extends ReminderDialog {

    public interface OnDurationSelectedListener {
        void onDurationSelected(int which, String label);
    }

    private final OnDurationSelectedListener durationListener;
    private String[] labels;

    public DurationPicker(Context context, OnDurationSelectedListener listener) {
        super(context);
        durationListener = listener;
    }

    /**
     * Lists the choices for the item's time and checks the current one.
     */
    public void setSelection(long time, int index, int mode) {
        String[] formats = getContext().getResources().getStringArray(
                mode == 1 ? R.array.market_schedule_periods : R.array.market_reminder_periods);
        labels = new String[formats.length];
        for (int i = 0; i < formats.length; i++) {
            labels[i] = format(formats[i], time);
        }
        setItems(labels, null);
        setSelectedIndex(index);
    }

    @Override
    protected void onItemClick(int index) {
        dismiss();
        durationListener.onDurationSelected(index, labels[index]);
    }

    /**
     * The label of one choice for the item's time, e.g. "Every week (Wednesday)".
     */
    public static String formatDuration(long time, int index, Context context, int mode) {
        String[] formats = context.getResources().getStringArray(
                mode == 1 ? R.array.market_schedule_periods : R.array.market_reminder_periods);
        return index >= 0 && index < formats.length ? format(formats[index], time) : "";
    }

    private static String format(String format, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // %1$tA week day, %1$te day of month, %1$tB month
        return String.format(format, calendar);
    }
}
