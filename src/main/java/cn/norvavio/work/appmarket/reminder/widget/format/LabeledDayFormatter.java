package cn.norvavio.work.appmarket.reminder.widget.format;

import android.text.SpannableStringBuilder;

import cn.norvavio.work.appmarket.reminder.widget.CalendarDay;

/**
 * A month title formatter that uses labels to replace the month
 * <p>
 * for example:
 * "12月"-->"十二月"，"11月"-->"十一月"，"10月"-->"十月"
 */
public class LabeledDayFormatter implements TitleFormatter {

    private final CharSequence[] labels;

    public LabeledDayFormatter(CharSequence[] labels) {
        if (labels == null) {
            throw new IllegalArgumentException("Label array cannot be null");
        }

        // The month value indexes this array directly, so at least 12 labels are required. Extra
        // entries are allowed.
        if (labels.length < 12) {
            throw new IllegalArgumentException("Label array is too short");
        }

        this.labels = labels;
    }

    @Override
    public CharSequence formatTitle(CalendarDay day) {
        // Result is the month label, a space, then the year.
        return new SpannableStringBuilder().append(labels[day.getMonth()]).append(" ").append(String.valueOf(day.getYear()));
    }
}
