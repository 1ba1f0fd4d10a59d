/*
 * Shows a month calendar over a list of the reminders that fall on the selected day. Selecting a
 * date on CalendarView updates selectedDate, passes the date to the outer DateSelectListener, and
 * reloads the list through refreshList. refreshList filters the store with
 * ScheduleUtils.getRemindersForDate, sorts the result by time of day and rewrites the month title.
 * A store listener, added when the view is built and removed in onDestroyView, reloads the list
 * and calendar whenever reminders change. Tapping a row opens the detail screen for that reminder,
 * and the back-key listener is set on the host while the fragment is resumed.
 */
package cn.norvavio.work.appmarket.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;
import cn.norvavio.work.appmarket.reminder.data.ReminderManager.ReminderListener;
import cn.norvavio.work.appmarket.schedule.calendar.CalendarUtil;
import cn.norvavio.work.appmarket.schedule.calendar.CalendarView;
import cn.norvavio.work.appmarket.schedule.calendar.OnDateSelectedListener;
import cn.norvavio.work.base.BaseApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment for displaying list of reminders on one day.
 */
public class ScheduleMainFragment extends Fragment {
    private CalendarView calendarView;
    private RecyclerView recyclerView;
    private ScheduleBaseActivity parentActivity;
    /**
     * Day whose reminders are listed. It starts as the current day and is replaced on each
     * non-null selection.
     */
    private Calendar selectedDate = CalendarUtil.getChinaCalendar();
    private ReminderAdapter adapter;
    public static final String TAG = ScheduleMainFragment.class.getSimpleName();
    private DateSelectListener dateSelectListener;
    /**
     * Created in onCreate, so it exists before initViews registers it with the store.
     */
    private ReminderListener reminderListener;
    private TextView titleText;
    private ImageView prevButton;
    private ImageView nextButton;
    private ScheduleBaseActivity.KeyListener backPressListener;
    /**
     * This callback binds calendar to reminder list by notifying reminder refresh, title change on
     * date selection.
     */
    private OnDateSelectedListener calendarSelectListener =
        new OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar date) {
                // The calendar is redrawn even when the date is null.
                calendarView.refresh();
                // A null date keeps the previous selection and list, here and in the outer
                // listener. setOnDateSelectListener must be called before any selection.
                if (date != null) {
                    dateSelectListener.onDateSelected(date);
                    selectedDate = date;
                    refreshList();
                }
            }
        };

    /**
     * static creator function
     */
    public static ScheduleMainFragment newInstance() {
        return new ScheduleMainFragment();
    }

    private void initViews(View view) {
        calendarView = (CalendarView) view.findViewById(R.id.note_calendar_view);
        calendarView.setOnSelectListener(calendarSelectListener);
        recyclerView = (RecyclerView) view.findViewById(R.id.note_remind_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ReminderAdapter();
        recyclerView.setAdapter(adapter);

        titleText = (TextView) view.findViewById(R.id.date_title);

        prevButton = (ImageView) view.findViewById(R.id.btn_pre);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.previous();
            }
        });
        nextButton = (ImageView) view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.next();
            }
        });
        // Registered on each view creation and removed in onDestroyView, so each add is matched by
        // a remove across view recreation.
        ScheduleUtils.getReminderStore().addListener(reminderListener);
    }

    private void refreshList() {
        // Performs the update on the UI thread, so it can be called from any thread. It calls
        // getActivity directly and so needs an attached activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getRemindersForDate returns a fresh list, which is sorted in place by ascending
                // time of day and handed to the adapter.
                adapter.setItems(ScheduleUtils.sortReminders(
                    ScheduleUtils.getRemindersForDate(selectedDate),
                    true));
                adapter.notifyDataSetChanged();
                // The title shows the year and a 1-based month. Calendar.MONTH is 0-based, so
                // March gives 2 + 1 = 3.
                titleText.setText(String.format(
                    BaseApplication.getInstance().getString(R.string.market_schedule_date_title),
                    selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH) + 1));
            }
        });
    }

    /**
     * Sets a listener that will be called when user selects a date.
     */
    public void setOnDateSelectListener(DateSelectListener listener) {
        this.dateSelectListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (ScheduleBaseActivity) getActivity();
        // Back always goes to the activity's own back handling and is reported as handled.
        backPressListener = new ScheduleBaseActivity.KeyListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    handled = true;
                }
                return handled;
            }
        };
        reminderListener = new ReminderListener() {
            @Override
            public void onChanged() {
                // The list reload goes through recyclerView.post and the calendar refresh through
                // runOnUiThread, so both run on the UI thread.
                recyclerView.post(new Runnable() {
                    public void run() {
                        refreshList();
                    }
                });

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        calendarView.refresh();
                    }
                });
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        View view = layoutInflater.inflate(
            R.layout.market_schedule_main_fragment, viewGroup, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ScheduleUtils.getReminderStore().removeListener(reminderListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        parentActivity.clearKeyListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setKeyListener(backPressListener);
        // Reloading on resume makes the list reflect changes made on the detail screen when
        // returning from it.
        refreshList();
    }

    class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {
        /**
         * Replaced whole by setItems, which stores the given list itself. Callers must then call
         * notifyDataSetChanged, as refreshList does.
         */
        List<ReminderDataItem> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ReminderViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Apply a reminder setting to a view holder.
         */
        public void bindItem(ReminderViewHolder holder, int position) {
            ReminderDataItem reminderItem = items.get(position);
            // An item without a remind time (-1) shows its setting time instead, formatted as hour
            // and minute.
            Calendar calendar = CalendarUtil.getChinaCalendar();
            calendar.setTimeInMillis(
                reminderItem.getRemindTime() == -1
                    ? reminderItem.getSettingTime() : reminderItem.getRemindTime());
            // The first row hides its divider, and every later row shows one.
            if (position != 0) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
            holder.titleView.setText(reminderItem.content);
            holder.timeView.setText(String.format(
                parentActivity.getString(R.string.public_calendar_hour_minute),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        }

        /**
         * Sets the items being displayed by this adapter.
         */
        public void setItems(List<ReminderDataItem> items) {
            this.items = items;
        }

        public ReminderViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.market_schedule_item, parent, false);
            return new ReminderViewHolder(view);
        }

        class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView titleView;
            private TextView timeView;
            private ImageView dividerView;

            public ReminderViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.schedule_content);
                timeView = (TextView) itemView.findViewById(R.id.schedule_time);
                dividerView = (ImageView) itemView.findViewById(R.id.schedule_divider);
                // The holder itself handles taps on its row.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The position is NO_POSITION when the holder no longer maps to an item, for
                // example right after notifyDataSetChanged, and such taps are ignored.
                int position = getAdapterPosition();
                if (RecyclerView.NO_POSITION != position) {
                    ScheduleDetailActivity.start(getActivity(), items.get(position).reminderId);
                }
            }
        }
    }

    /**
     * Callback when user selects a date on the calendar.
     */
    interface DateSelectListener {
        /**
         * Receives the newly selected day. It is called before selectedDate and the list are
         * updated.
         */
        void onDateSelected(Calendar date);
    }
}
