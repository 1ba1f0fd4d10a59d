/*
 * Lists every remindable reminder in a RecyclerView so the user can act on each one, and shows an
 * empty message when there are none. While the fragment is resumed, it listens to the reminder
 * data store and reloads the list on the UI thread after each change; onResume also loads the list
 * once directly. The nested adapter sorts the items when they are set and wires each row's buttons
 * by appType. Pause reschedules the item, while finish or give-up advances it; the sign-in row
 * also closes the activity and opens SignInActivity. Every button handler ends by calling release
 * on ReminderManager.
 */
package cn.norvavio.work.appmarket.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;
import cn.norvavio.work.appmarket.reminder.data.ReminderManager.ReminderListener;
import cn.norvavio.work.appmarket.signin.SignInActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReminderReplyFragment extends Fragment {

    public static final String TAG = ReminderReplyFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private View emptyView;

    private ReplyAdapter adapter;

    /**
     * Created in onCreate, added in onResume and removed in onPause, so it only fires while this
     * fragment is in the foreground.
     */
    private ReminderListener dataListener;

    public static ReminderReplyFragment newInstance() {
        return new ReminderReplyFragment();
    }

    /**
     * Replaces the adapter's content with the current remindable items and switches between list
     * and empty message. For example, zero items hides the list and shows the empty view, and two
     * items do the reverse.
     */
    private void refreshList() {
        List<ReminderDataItem> allReminder =
                ReminderManager.getInstance().getDataStore().getRemindableItems();
        adapter.setItems(allReminder);
        // The whole list is replaced, so every row is rebound instead of notifying individual
        // changes.
        adapter.notifyDataSetChanged();
        if (allReminder.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        dataListener = new ReminderListener() {
            @Override
            public void onChanged() {
                // refreshList touches views, so the change callback is always posted to the UI
                // thread before it runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle bundle) {
        View view = layoutInflater.inflate(
                R.layout.market_market_reminder_replay_fragment, viewGroup, false);
        emptyView = view.findViewById(R.id.reminder_reply_show_empty_msg);
        recyclerView = (RecyclerView) view.findViewById(
                R.id.reminder_reply_list_recycle_view);
        // Tells RecyclerView that item changes do not alter its own size, which lets it skip
        // relayout of the container.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReplyAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so no refresh is attempted after the fragment is
        // paused.
        ReminderManager.getInstance().getDataStore().removeListener(dataListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ReminderManager.getInstance().getDataStore().addListener(dataListener);
        // Reloads once on resume because changes made while paused were not heard by the listener.
        refreshList();
    }

    /**
     * Uses the raw adapter type with a single view type; onBindViewHolder casts every holder to
     * ReplyViewHolder, which is the only type inflateViewHolder creates.
     */
    class ReplyAdapter extends RecyclerView.Adapter {

        /**
         * Starts empty, so getItemCount is 0 until the first setItems call.
         */
        List<ReminderDataItem> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ReplyViewHolder) holder, position);
        }

        /**
         * Caches one row's text, the two action buttons and the divider, so that binding does not
         * search the view tree again.
         */
        class ReplyViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private TextView contentText;
            private Button pauseButton;
            private Button finishButton;
            private ImageView divider;

            public ReplyViewHolder(View view) {
                super(view);
                contentText = (TextView) view.findViewById(
                        R.id.reminder_reply_content);
                pauseButton = (Button) view.findViewById(R.id.reminder_reply_pause);
                finishButton = (Button) view.findViewById(
                        R.id.reminder_reply_finish);
                divider = (ImageView) view.findViewById(R.id.divider);

                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                }
            }

        }

        /**
         * Sets the text, rewires the buttons and shows the divider on every row except the first
         * one: position 0 hides it, while positions 1 and later show it.
         */
        public void bindItem(ReplyViewHolder viewHolder, int position) {
            ReminderDataItem item = items.get(position);
            viewHolder.contentText.setText(item.content);
            bindButtons(viewHolder, position);
            if (position!= 0) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
        }

        public void setItems(List<ReminderDataItem> reminders) {
            // Stores the list returned by ReminderUtils.sortReminders instead of the argument; the
            // caller must notify the adapter afterwards.
            items = ReminderUtils.sortReminders(reminders, false);
        }

        /**
         * Rows are recycled, and every branch replaces both click listeners, so a reused row never
         * keeps a previous item's action.
         */
        public void bindButtons(ReplyViewHolder viewHolder, int position) {
            // Declared final so the anonymous listeners can capture the item that was bound at
            // this position.
            final ReminderDataItem item = items.get(position);
            if (item.appType == 3 ||
                    item.appType == 4){
                viewHolder.pauseButton.setText(R.string.market_signin_remind_give_up);
                // Type 3 labels the finish button as sign-in, and type 4 labels it as sign-out.
                int str = item.appType == 3?
                        R.string.market_signin_in:R.string.market_signin_out;
                viewHolder.finishButton.setText(str);
                viewHolder.pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReminderManager.getInstance().getDataStore().advanceReminder(
                                item, Calendar.getInstance(Locale.CHINA));
                        ReminderManager.getInstance().release();
                    }
                });
                viewHolder.finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes the host activity, then opens SignInActivity, then advances the
                        // item, so the reminder is consumed on the same tap that starts sign-in.
                        getActivity().finish();
                        Intent start = new Intent(getContext(),SignInActivity.class);
                        startActivity(start);
                        ReminderManager.getInstance().getDataStore().advanceReminder(
                                item, Calendar.getInstance(Locale.CHINA));
                        ReminderManager.getInstance().release();
                    }
                });
            } else if (item.appType == 2) {
                viewHolder.pauseButton.setText(R.string.market_meeting_leave);
                viewHolder.finishButton.setText(R.string.market_meeting_join);
                viewHolder.finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReminderManager.getInstance().getDataStore().advanceReminder(
                                item, Calendar.getInstance(Locale.CHINA));
                        ReminderManager.getInstance().release();
                    }
                });
                viewHolder.pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReminderManager.getInstance().getDataStore().advanceReminder(
                                item, Calendar.getInstance(Locale.CHINA));
                        ReminderManager.getInstance().release();
                    }
                });
            } else {
                // For every other type, pause reschedules the item from the current time and
                // finish advances it.
                viewHolder.pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReminderManager.getInstance().getDataStore().scheduleReminder(
                                item, Calendar.getInstance(Locale.CHINA));
                        ReminderManager.getInstance().release();
                    }
                });
                viewHolder.finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReminderManager.getInstance().getDataStore().advanceReminder(
                                item, Calendar.getInstance(Locale.CHINA));
                        ReminderManager.getInstance().release();
                    }
                });
            }
        }

        /**
         * viewType is ignored. The row is inflated against the parent for layout parameters but
         * not attached to it, because RecyclerView attaches rows itself.
         */
        public ReplyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.market_reminder_reply_item,
                    parent, false);

            return new ReplyViewHolder(view);
        }

    }

}
