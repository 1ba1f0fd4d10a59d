/*
 * Fills a 42-cell, six-week grid for the month of selectedDate, with leading and trailing cells
 * from the neighbouring months. firstDay and lastDay hold that month's first and last dates and
 * are recomputed whenever the month changes. bindDay turns a cell position into a date; bindCell
 * draws that date, shows festival and reminder marks, and keeps the date as the cell's tag.
 * onClick reads the tag back, moves the highlight and reports the date to the listener.
 * selectedText and selectedView, written by both bindCell and onClick, remember the highlighted
 * views so the next click can clear them.
 */
package cn.norvavio.work.appmarket.schedule.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.schedule.ScheduleUtils;

import java.util.Calendar;

public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.DayViewHolder> implements View.OnClickListener {
    /**
     * Snapshot taken at construction; the today mark compares against it, not the current clock.
     */
    Calendar today = Calendar.getInstance();
    Calendar selectedDate = Calendar.getInstance();

    /**
     * Bounds of the displayed month. Only year, month and day are ever set, so both keep the time
     * of day of their creation.
     */
    Calendar firstDay = Calendar.getInstance();
    Calendar lastDay = Calendar.getInstance();

    private LayoutInflater inflater;
    private OnDateSelectedListener listener = null;

    TextView selectedText;
    View selectedView;

    public MonthAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        firstDay.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), 1);
        lastDay.set(
            selectedDate.get(Calendar.YEAR),
            selectedDate.get(Calendar.MONTH),
            CalendarUtil.getMaxDayOfMonth(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH)));
    }

    @Override
    public int getItemCount() {
        // Six rows of seven days hold any month: a 31-day month starting in the last column needs
        // 6 + 31 = 37 cells.
        return 6 * 7;
    }

    @Override
    public MonthAdapter.DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createDayViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(MonthAdapter.DayViewHolder viewHolder, int i) {
        bindDay(viewHolder, i);
    }

    public void bindDay(DayViewHolder holder, int position) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this is the column of the 1st with Sunday as
        // column 0. Example: a 30-day month starting on Wednesday gives firstDayWeekday 3 and
        // lastDayPos 32. Position 0 is then three days before the 1st, position 10 is the 8th, and
        // position 33 is the day after the 30th.
        int firstDayWeekday = firstDay.get(Calendar.DAY_OF_WEEK) - 1;
        int lastDayPos = (lastDay.get(Calendar.DAY_OF_MONTH) + firstDayWeekday) - 1;

        Calendar date;
        // The Calendar stored as tag by an earlier bindCell is reused and overwritten in place
        // rather than allocated anew.
        Object tag = holder.itemView.getTag();
        if (tag instanceof Calendar) {
            date = (Calendar) tag;
        } else {
            date = Calendar.getInstance();
        }

        if (position < firstDayWeekday) {
            date.set(Calendar.YEAR, firstDay.get(Calendar.YEAR));
            date.set(Calendar.MONTH, firstDay.get(Calendar.MONTH));
            date.set(Calendar.DATE, firstDay.get(Calendar.DATE));
            // Calendar.add rolls back across month and year boundaries, e.g. into December when
            // the displayed month is January.
            date.add(Calendar.DATE, position - firstDayWeekday);
            bindCell(holder, date, false);
        } else if (firstDayWeekday <= position && position <= lastDayPos) {
            date.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
            date.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
            date.set(Calendar.DATE, position + 1 - firstDayWeekday);
            bindCell(holder, date, true);
        } else if (position > lastDayPos) {
            date.set(Calendar.YEAR, lastDay.get(Calendar.YEAR));
            date.set(Calendar.MONTH, lastDay.get(Calendar.MONTH));
            date.set(Calendar.DATE, lastDay.get(Calendar.DATE));
            date.add(Calendar.DATE, position - lastDayPos);
            bindCell(holder, date, false);
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the passed object itself, not a copy, recomputes the month bounds from it and rebinds
     * all 42 cells.
     */
    public synchronized void setSelectedDate(final Calendar selectedDate) {
        this.selectedDate = selectedDate;

        firstDay.set(this.selectedDate.get(Calendar.YEAR), this.selectedDate.get(Calendar.MONTH), 1);
        lastDay.set(
            this.selectedDate.get(Calendar.YEAR),
            this.selectedDate.get(Calendar.MONTH),
            CalendarUtil.getMaxDayOfMonth(this.selectedDate.get(Calendar.YEAR), this.selectedDate.get(Calendar.MONTH)));
        notifyDataSetChanged();
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent. The adapter is the click listener of every cell, and onClick
        // finds the date through the cell's tag.
        View view = inflater.inflate(R.layout.market_schedule_calendar_day_item, null);
        view.setOnClickListener(this);
        DayViewHolder holder = new DayViewHolder(view);
        return holder;
    }

    public Calendar getSelectedDate() {
        return selectedDate;
    }

    @Override
    public void onClick(View view) {
        if (null != listener) {
            // From here selectedDate is a copy of the tapped cell's tag object. A click does
            // nothing while no listener is set.
            selectedDate = (Calendar) ((Calendar) view.getTag()).clone();

            if (selectedText != null) {
                selectedText.setSelected(false);
                selectedView.setSelected(false);
            }

            TextView selector = (TextView) view
                .findViewById(R.id.day_text_view_other);
            // Today's date is drawn in a separate text view, so the highlight goes on that view
            // for today and on the ordinary one otherwise.
            if (today.get(Calendar.DATE) == selectedDate.get(Calendar.DATE)
                && today.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)) {
                selector = (TextView) view
                    .findViewById(R.id.day_text_view_today);
            }

            selector.setSelected(true);
            view.setSelected(true);

            selectedText = selector;
            selectedView = view;
            listener.onDateSelected(selectedDate);
        }
    }

    private void bindCell(final DayViewHolder holder, final Calendar date, boolean inMonth) {
        int day = date.get(Calendar.DATE);
        holder.otherDayText.setText(String.valueOf(day));
        if (inMonth) {
            holder.otherDayText.setTextColor(android.support.v4.content.ContextCompat.getColor(holder.otherDayText.getContext(), R.color.market_schedule_day_text_color_other));
        } else {
            holder.otherDayText.setTextColor(holder.otherDayText.getResources().getColor(R.color.market_schedule_date_text_light));
        }
        // Today is shown in todayText with otherDayText hidden, whether or not it falls inside the
        // displayed month.
        if (today.get(Calendar.DATE) == date.get(Calendar.DATE)
            && today.get(Calendar.MONTH) == date.get(Calendar.MONTH)
            && today.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            holder.todayText.setText(String.valueOf(day));
            holder.todayText.setVisibility(View.VISIBLE);
            holder.otherDayText.setVisibility(View.GONE);

            if (today.get(Calendar.DATE) == selectedDate.get(Calendar.DATE)
                && today.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)) {
                holder.todayText.setSelected(true);
                holder.itemView.setSelected(true);

                selectedText = holder.todayText;
                selectedView = holder.itemView;
            } else {
                holder.todayText.setSelected(false);
                holder.itemView.setSelected(false);
            }
        } else {
            holder.todayText.setVisibility(View.GONE);
            holder.otherDayText.setVisibility(View.VISIBLE);

            // Comparing only the day number suffices because inMonth cells all lie in
            // selectedDate's month; leading and trailing cells are never highlighted here.
            if (day == selectedDate.get(Calendar.DATE) && inMonth) {
                holder.otherDayText.setSelected(true);
                holder.itemView.setSelected(true);

                selectedText = holder.otherDayText;
                selectedView = holder.itemView;
            } else {
                holder.otherDayText.setSelected(false);
                holder.itemView.setSelected(false);
            }

        }

        LunarCalendar lunarCalendar = new LunarCalendar();
        // Calendar.MONTH is zero-based, hence the + 1 for the festival lookup.
        String solarFestivalName = lunarCalendar.getFestival(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE));
        if (TextUtils.isEmpty(solarFestivalName)) {
            holder.festivalText.setVisibility(View.INVISIBLE);
        } else {
            holder.festivalText.setText(solarFestivalName);
            holder.festivalText.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the cell's layout the same whether or not the date has
        // reminders.
        holder.remindImage.setVisibility(ScheduleUtils.getRemindersForDate(date).isEmpty() ? View.INVISIBLE : View.VISIBLE);

        // The date is stored as tag last, after every lookup, so onClick and the next bindDay of
        // this holder get this same object.
        CalendarUtil.clearTime(date);
        holder.itemView.setTag(date);

        // Cells outside the displayed month ignore taps, so the listener only sees dates of that
        // month.
        holder.itemView.setClickable(inMonth);
    }

    /**
     * Its itemView is the same view passed to the base class; the four child views are looked up
     * once per holder.
     */
    class DayViewHolder extends RecyclerView.ViewHolder {
        TextView otherDayText;

        View itemView;
        ImageView remindImage;
        TextView todayText;
        TextView festivalText;
        public DayViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            remindImage = (ImageView) itemView.findViewById(R.id.remind_image);
            otherDayText = (TextView) itemView.findViewById(R.id.day_text_view_other);
            todayText = (TextView) itemView.findViewById(R.id.day_text_view_today);
            festivalText = (TextView) itemView.findViewById(R.id.festival_text_view);
        }
    }
}
