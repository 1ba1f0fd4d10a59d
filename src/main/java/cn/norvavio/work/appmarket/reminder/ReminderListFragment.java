/*
 * Lists every reminder from ReminderUtils.getAllReminders in a vertical RecyclerView, or shows an
 * empty message when there are none. While resumed, it listens to the data store and reruns
 * refreshList, posted to the list's message queue, on each change. Each row shows the content, a
 * relative date and the time. A section label appears on the first row and wherever the state
 * differs from the row above. Tapping the check icon completes or reopens a reminder, and tapping
 * a row whose state is not 1 opens its detail screen.
 */
package cn.norvavio.work.appmarket.reminder;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;
import cn.norvavio.work.appmarket.reminder.data.ReminderManager.ReminderListener;
import cn.norvavio.work.base.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReminderListFragment extends Fragment {
    public static final String TAG = ReminderListFragment.class.getSimpleName();

    private View emptyView;

    private RecyclerView recyclerView;

    private ReminderAdapter adapter;

    /**
     * Created once in onCreate, added to the data store in onResume and removed in onPause.
     */
    private ReminderListener changeListener;

    public static ReminderListFragment newInstance() {
        return new ReminderListFragment();
    }

    private void openDetail(String id) {
        ReminderDetailActivity.start(getActivity(), id);
    }

    /**
     * With an empty result the adapter keeps its old items and the list is only hidden. get(0) in
     * the log is reached only when the list is non-empty.
     */
    private void refreshList() {
        List<ReminderDataItem> reminders = ReminderUtils.getAllReminders();
        if (reminders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            Log.i(TAG, "listView 的数据有  " + reminders.size() + " 条 " + reminders.size() + "  " + reminders.get(0).content);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(reminders);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeListener = new ReminderListener() {
            @Override
            public void onChanged() {
                // Posting runs refreshList from the view's message queue on the UI thread, after
                // any pass that is already under way.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_reminder_list_fragment, container, false);
        emptyView = view.findViewById(R.id.reminder_show_empty_msg);
        recyclerView = (RecyclerView) view.findViewById(R.id.reminder_message_list_recycle_view);
        // Content changes do not resize the RecyclerView itself, so it can skip measuring itself
        // again.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ReminderAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        ReminderManager.getInstance().getDataStore().removeListener(changeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ReminderManager.getInstance().getDataStore().addListener(changeListener);
        // Changes made while paused were not heard, so the list is rebuilt on each resume.
        refreshList();
    }

    /**
     * setItems keeps the given list by reference, and each row reads straight from it.
     */
    class ReminderAdapter extends RecyclerView.Adapter {
        List<ReminderDataItem> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ReminderViewHolder) holder, position);
        }

        public void bindItem(final ReminderViewHolder holder, final int position) {
            final ReminderDataItem item = items.get(position);
            // State 1 drives the selected icon and the grey colours. It also decides what a tap on
            // the check icon does.
            final boolean selected = (item.getState() == 1);
            Calendar calTime = Calendar.getInstance();
            calTime.setTimeInMillis(item.getRemindTime());
            holder.contentView.setText(item.content);
            String date = "";
            // Dates in the current year get the weekday appended; other years show the relative
            // date alone.
            if (CalendarUtils.isSameYear(calTime, Locale.CHINA)) {// 与现在是同年。
                date = CalendarUtils.formatRelativeDate(calTime, getActivity()) + CalendarUtils.formatWeekday(calTime, getActivity());
            } else {
                date = CalendarUtils.formatRelativeDate(calTime, getActivity());
            }
            holder.dayView.setText(date);

            holder.hourView.setText(CalendarUtils.formatHourMinute(calTime, getActivity()));

            // Row 0 shows the label for its own state: completeView with the divider for state 1,
            // noCompleteView for state 0. Later rows show completeView with the divider wherever
            // the state differs from the row above, and only itemDivider otherwise. For example,
            // states 0,0,1,1 give a label on row 0, a plain divider on row 1, completeView on row
            // 2 and a plain divider on row 3. So the order from getAllReminders decides where
            // labels fall.
            if (position == 0) {
                if (item.getState() == 1) {
                    holder.completeView.setVisibility(View.VISIBLE);
                    holder.noCompleteView.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.itemDivider.setVisibility(View.GONE);
                }

                if (item.getState() == 0) {
                    holder.completeView.setVisibility(View.GONE);
                    holder.noCompleteView.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                    holder.itemDivider.setVisibility(View.GONE);
                }
            } else if (position > 0 && item.getState() != items.get(position - 1).getState()) {
                holder.completeView.setVisibility(View.VISIBLE);
                holder.noCompleteView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.itemDivider.setVisibility(View.GONE);
            } else {
                holder.itemDivider.setVisibility(View.VISIBLE);
                holder.completeView.setVisibility(View.GONE);
                holder.noCompleteView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }


            updateCheckState(holder, selected);

            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the RecyclerView is computing its layout.
                    if (!recyclerView.isComputingLayout()) {
                        // item and selected are captured at bind time. A state that is not 1
                        // advances the reminder from now. State 1 opens the detail screen for a
                        // one-off reminder whose time has passed, and reactivates any other.
                        if (!selected) {
                            ReminderManager.getInstance().getDataStore().advanceReminder(item, Calendar.getInstance(Locale.CHINA));
                        } else {
                            if (item.type == 0 && item.getRemindTime() < CalendarUtils.getCurrentTimeMillis()) {
                                ReminderDetailActivity.start(getActivity(), item.reminderId);
                            } else {
                                ReminderManager.getInstance().getDataStore().reactivate(item);
                            }
                        }
                        Log.i(TAG, "提醒状态变更  " + item.getState() + "  变更时间 " + item.completeTime);
                    }
                }
            });
        }

        /**
         * State 1 rows get the select icon and grey text; other rows get dark content text with
         * blue day and time.
         */
        private void updateCheckState(ReminderViewHolder holder, boolean selected) {
            holder.checkIcon.setImageResource(selected ? R.drawable.market_reminder_item_select_icon : R.drawable.market_reminder_item_no_select_icon);
            holder.contentView.setTextColor(selected ? Color.parseColor("#b5b9bd") : Color.parseColor("#222226"));
            holder.dayView.setTextColor(selected ? Color.parseColor("#b5b9bd") : Color.parseColor("#5393fe"));
            holder.hourView.setTextColor(selected ? Color.parseColor("#b5b9bd") : Color.parseColor("#5393fe"));
        }

        public void setItems(List<ReminderDataItem> items) {
            this.items = items;
        }

        /**
         * There is only one row layout, so viewType is ignored.
         */
        public ReminderViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.market_reminder_list_item, parent, false);
            return new ReminderViewHolder(view);
        }

        class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView completeView;

            private TextView noCompleteView;

            private ImageView checkIcon;

            private TextView contentView;

            private TextView dayView;

            private TextView hourView;

            private ImageView divider;

            private ImageView itemDivider;

            public ReminderViewHolder(View itemView) {
                super(itemView);

                completeView = (TextView) itemView.findViewById(R.id.reminder_item_complete);
                noCompleteView = (TextView) itemView.findViewById(R.id.reminder_item_no_complete);
                checkIcon = (ImageView) itemView.findViewById(R.id.reminder_check_state);
                contentView = (TextView) itemView.findViewById(R.id.reminder_content);
                dayView = (TextView) itemView.findViewById(R.id.reminder_time_day);
                hourView = (TextView) itemView.findViewById(R.id.reminder_time_hour);
                divider = (ImageView) itemView.findViewById(R.id.reminder_divider);
                itemDivider = (ImageView) itemView.findViewById(R.id.reminder_item_divider);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition returns -1 while a row has no adapter position, such as right
                // after removal, so the tap is dropped.
                int position = getAdapterPosition();
                if (-1 != position) {
                    if (items.get(position).getState() != 1) {
                        openDetail(items.get(position).reminderId);
                    }
                }
            }
        }
    }
}
