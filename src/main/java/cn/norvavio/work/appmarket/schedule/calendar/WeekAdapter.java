/*
 * Shows the seven days of the week containing selectedDate, Sunday first, with today's mark,
 * festival names and reminder icons. Unlike the month adapter, selectedDate here is one Calendar
 * owned by this adapter. setSelectedDate and onClick copy an instant into it, and getSelectedDate
 * hands out a fresh copy. bindDay derives each cell's date from it and stores the date as the
 * cell's tag, which onClick reads back before moving the highlight and calling the listener.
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

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.WeekViewHolder> implements View.OnClickListener {
    /**
     * Snapshot of the construction moment, used for the today mark.
     */
    Calendar today = Calendar.getInstance();
    /**
     * Written only through setTimeInMillis, so the object itself is never replaced.
     */
    volatile Calendar selectedDate = Calendar.getInstance();

    private LayoutInflater inflater;
    private OnDateSelectedListener listener = null;

    /**
     * Views of the currently highlighted cell, set by bindDay or onClick and cleared on the next
     * click.
     */
    TextView selectedText;
    View selectedView;

    public WeekAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return  7;
    }

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createWeekViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(WeekViewHolder viewHolder, int i) {
        bindDay(viewHolder, i);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void bindDay(WeekViewHolder holder, int position) {
        // Column of selectedDate itself, with Sunday as 0. Example: if selectedDate is Thursday
        // the 12th, this gives 4, so position 0 becomes the 8th and position 6 the 14th;
        // Calendar.add crosses month ends when needed.
        int firstDayWeekday = selectedDate.get(Calendar.DAY_OF_WEEK) - 1;

        Calendar date;
        // Reuses the Calendar tagged on this cell by the previous bind.
        Object tag = holder.itemView.getTag();
        if (tag instanceof Calendar) {
            date = (Calendar) tag;
        } else {
            date = Calendar.getInstance();
        }

        date.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
        date.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
        date.set(Calendar.DATE, selectedDate.get(Calendar.DATE));

        if (position != firstDayWeekday) {
            date.add(Calendar.DATE, position - firstDayWeekday);
        }
        int day = date.get(Calendar.DATE);
        if (today.get(Calendar.DATE) == date.get(Calendar.DATE)
            && today.get(Calendar.MONTH) == date.get(Calendar.MONTH)
            && today.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            holder.todayText.setText(String.valueOf(day));
            holder.todayText.setTextColor(android.support.v4.content.ContextCompat.getColor(holder.todayText.getContext(), R.color.market_schedule_day_text_color_today));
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
            holder.otherDayText.setText(String.valueOf(day));
            holder.otherDayText.setTextColor(android.support.v4.content.ContextCompat.getColor(holder.otherDayText.getContext(), R.color.market_schedule_day_text_color_other));
            holder.otherDayText.setVisibility(View.VISIBLE);
            holder.todayText.setVisibility(View.GONE);

            // Comparing day numbers alone is enough, because seven consecutive dates never repeat
            // a day of month.
            if (day == selectedDate.get(Calendar.DATE)) {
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
        // Calendar.MONTH is zero-based, hence the + 1.
        String solarFestivalName = lunarCalendar.getFestival(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE));
        if (TextUtils.isEmpty(solarFestivalName)) {
            holder.festivalText.setVisibility(View.INVISIBLE);
        } else {
            holder.festivalText.setText(solarFestivalName);
            holder.festivalText.setVisibility(View.VISIBLE);
        }
        holder.remindImage.setVisibility(ScheduleUtils.getRemindersForDate(date).isEmpty() ? View.INVISIBLE : View.VISIBLE);
        // The date is stored as tag only after the festival and reminder lookups, for onClick and
        // the next bind to reuse.
        CalendarUtil.clearTime(date);

        holder.itemView.setTag(date);
    }

    /**
     * Copies only the instant, so the caller's object is not retained; all seven cells are then
     * rebound around the new date.
     */
    public synchronized void setSelectedDate(final Calendar selectedDate) {
        this.selectedDate.setTimeInMillis(selectedDate.getTimeInMillis());
        notifyDataSetChanged();
    }

    public WeekViewHolder createWeekViewHolder(ViewGroup parent, int viewType) {
        // Every cell shares this adapter as its click listener.
        View view = inflater.inflate(R.layout.market_schedule_calendar_day_item, null);
        view.setOnClickListener(this);
        WeekViewHolder holder = new WeekViewHolder(view);
        return holder;
    }

    /**
     * Returns a new calendar from CalendarUtil.getChinaCalendar set to the same instant, so
     * callers cannot change the adapter's selection through it.
     */
    public Calendar getSelectedDate() {
        Calendar date = CalendarUtil.getChinaCalendar();
        date.setTimeInMillis(selectedDate.getTimeInMillis());
        return date;
    }

    @Override
    public void onClick(View view) {
        if (null != listener) {
            // Unlike setSelectedDate, this does not rebind the cells; only the old and new
            // highlight views change.
            selectedDate.setTimeInMillis(((Calendar)view.getTag()).getTimeInMillis());

            if (selectedText != null) {
                selectedText.setSelected(false);
                selectedView.setSelected(false);
            }

            TextView selector = (TextView) view
                .findViewById(R.id.day_text_view_other);
            // Today is shown in its own text view, so that view receives the highlight for today's
            // cell.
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
            // The listener receives the adapter's own selectedDate object, which the next click or
            // setSelectedDate overwrites in place.
            listener.onDateSelected(selectedDate);
        }
    }

    /**
     * Holds the cell's views, looked up once per holder.
     */
    class WeekViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView remindImage;
        TextView otherDayText;
        TextView todayText;
        TextView festivalText;
        public WeekViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            remindImage = (ImageView) itemView.findViewById(R.id.remind_image);
            otherDayText = (TextView) itemView.findViewById(R.id.day_text_view_other);
            todayText = (TextView) itemView.findViewById(R.id.day_text_view_today);
            festivalText = (TextView) itemView.findViewById(R.id.festival_text_view);
        }
    }
}
