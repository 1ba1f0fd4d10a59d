package cn.norvavio.work.appmarket.reminder.widget.format;

/**
 * A week day formatter that uses an array of CharSequence to map week days.
 *
 * Returned labels will be offset from their corresponding day by 1. For example for the USA, use
 * "S", "M", "T", "W", "T", "F", "S" for a labels array,
 */
public class ArrayWeekDayFormatter implements WeekDayFormatter {

    private final CharSequence[] labels;

    /**
     * Labels are indexed by Calendar.DAY_OF_WEEK minus one, so exactly seven are needed. The array
     * is kept as given, not copied.
     */
    public ArrayWeekDayFormatter(CharSequence[] labels) {
        if (labels == null) {
            throw new IllegalArgumentException("Cannot be null");
        }
        if (labels.length != 7) {
            throw new IllegalArgumentException("Array must contain exactly 7 elements");
        }

        this.labels = labels;
    }

    @Override
    public CharSequence getWeekDayName(int day) {
        // A day outside 1 to 7 throws an index exception.
        return labels[day-1];
    }
}
