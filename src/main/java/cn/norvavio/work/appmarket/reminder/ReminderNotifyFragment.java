/*
 * Shows one due reminder as a dialog-style fragment inside ReMinderNotifyActivity, looking the
 * item up by id in the reminder data store during onCreate. The button actions depend on the
 * item's appType. Each action either reschedules the item (pause) or advances it (finish), then
 * dismisses the notification and presses back; the sign-in action also opens SignInActivity.
 * Tapping outside the card or pressing back sets dismissedByUser. When that flag is set, onDetach
 * reposts a summary notification carrying the number of due items. The back-key listener is
 * attached to the host activity only between onResume and onPause.
 */
package cn.norvavio.work.appmarket.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;
import cn.norvavio.work.appmarket.signin.SignInActivity;
import cn.norvavio.work.base.message.MessageNotifier;

import java.util.Calendar;
import java.util.Locale;

public class ReminderNotifyFragment extends Fragment {

    public static final String TAG = ReminderNotifyFragment.class.getSimpleName();

    private TextView contentView;
    private Button pauseButton;
    private Button finishButton;
    private View notifyView;

    private ReminderDataItem reminderItem;
    /**
     * Set only when the user leaves by the back key or an outside tap, not by a button; onDetach
     * reads it to decide whether to repost the summary notification, then clears it.
     */
    private boolean dismissedByUser;

    /**
     * Cast from getActivity() in onCreate, so this fragment can only be hosted by
     * ReMinderNotifyActivity; it is used to install and remove the key listener.
     */
    private ReMinderNotifyActivity hostActivity;
    private ReMinderNotifyActivity.NotifyKeyListener backKeyListener;

    /**
     * The id is stored under the same argument key that onCreate reads back, so the two keys must
     * stay identical.
     */
    public static ReminderNotifyFragment newInstance(String reminderId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cn.norvavio.work.reminder.id", reminderId);
        ReminderNotifyFragment fragment = new ReminderNotifyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupButtons() {
        // When the id was not found, onCreate only asks the activity to finish, so the view can
        // still be built; this guard keeps the content and buttons from dereferencing a null item.
        if (reminderItem == null) {
            return;
        }
        contentView.setText(reminderItem.content);
        // For a meeting-style item both buttons advance the reminder, so choosing leave or join
        // has the same effect on the data store; only the labels differ.
        if (reminderItem.appType == 2) {
            pauseButton.setText(R.string.market_meeting_leave);
            finishButton.setText(R.string.market_meeting_join);
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishReminder();
                }
            });
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishReminder();
                }
            });
        } else if (reminderItem.appType == 1) {
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseReminder();
                }
            });
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishReminder();
                }
            });
        } else if (reminderItem.appType == 3 ||
                reminderItem.appType == 4) {
            // For types 3 and 4, give-up only advances the item, while the sign-in button advances
            // it and then opens SignInActivity.
            pauseButton.setText(R.string.market_signin_remind_give_up);
            finishButton.setText(R.string.market_signin_in);
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishReminder();
                }
            });
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishReminder();
                    Intent start = new Intent(getContext(),SignInActivity.class);
                    startActivity(start);
                }
            });
        } else {
            // Any other appType gets the same wiring as type 1.
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseReminder();
                }
            });
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishReminder();
                }
            });
        }
    }

    /**
     * Reschedules the item from the current time instead of advancing it. dismissedByUser stays
     * false on this path, so onDetach does not repost the summary notification.
     */
    private void pauseReminder() {
        ReminderManager.getInstance().getDataStore().scheduleReminder(reminderItem, Calendar.getInstance(Locale.CHINA));
        ReminderNotificationHelper.dismissNotification(reminderItem.reminderId);
        getActivity().onBackPressed();
    }

    /**
     * Advances the item from the current time, removes its notification and closes the dialog
     * through the back-press path.
     */
    private void finishReminder() {
        ReminderManager.getInstance().getDataStore().advanceReminder(reminderItem, Calendar.getInstance(Locale.CHINA));
        ReminderNotificationHelper.dismissNotification(reminderItem.reminderId);
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        // Reads back the id that newInstance stored; a missing arguments bundle would throw here.
        String reminderId = (String) getArguments().getSerializable("cn.norvavio.work.reminder.id");
        reminderItem = ReminderUtils.findById(reminderId,
                ReminderManager.getInstance().getDataStore().reminders);
        if (reminderItem == null) {
            getActivity().finish();
        }

        hostActivity = (ReMinderNotifyActivity) getActivity();
        // Only the back key is handled; returning false for other keys lets the activity process
        // them normally.
        backKeyListener = new ReMinderNotifyActivity.NotifyKeyListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Treat the back key the same as tapping outside the dialog.
                    dismissedByUser = true;
                    getActivity().onBackPressed();
                    consumed = true;
                }
                return consumed;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // Reminder 弹出框
        View rootView = inflater.inflate(
                R.layout.market_reminder_notify_fragment, viewGroup, false);
        contentView = (TextView) rootView.findViewById(R.id.reminder_content);
        pauseButton = (Button) rootView.findViewById(R.id.reminder_pause_btn);
        finishButton = (Button) rootView.findViewById(R.id.reminder_finish_btn);
        notifyView = rootView.findViewById(R.id.reminder_notify_view);

        setupButtons();

        // Covers touches on the root view outside the card; returning true consumes the whole
        // gesture.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Treat the tap as the back key being pressed.
                getActivity().onBackPressed();
                dismissedByUser = true;
                return true;
            }
        });

        // Consuming every touch on the card keeps taps inside it from reaching the root listener
        // and dismissing the dialog.
        notifyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This prevents touch events falling through to the fragment container.
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only a user dismissal reposts the notification; the button paths have already dismissed
        // it themselves.
        if (dismissedByUser) {
            MessageNotifier.getInstance().cancelReminder();
            // The count comes from the data store's due items at detach time. For example, with
            // three still due, the reposted notification carries 3 and opens
            // ReminderReplyActivity.
            int size = ReminderManager.getInstance().getDataStore().getDueItems().size();
            MessageNotifier.getInstance().notifyReminder(size, ReminderReplyActivity.createIntent(getActivity()));
            // Cleared so that a later detach of the same instance does not post again.
            dismissedByUser = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener while paused keeps back keys from being routed here; onResume
        // installs it again.
        hostActivity.clearKeyListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        hostActivity.setKeyListener(backKeyListener);
    }

}
