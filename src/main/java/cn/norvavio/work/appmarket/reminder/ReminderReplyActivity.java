package cn.norvavio.work.appmarket.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.base.message.MessageNotifier;

public class ReminderReplyActivity extends BackKeyHost {
    public static void start(Context context) {
        Intent intent = new Intent(context, ReminderReplyActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start() be called from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Plain intent without NEW_TASK, for callers that start or wrap it themselves.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ReminderReplyActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return ReminderReplyFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addButton.setVisibility(View.GONE);
        titleView.setText(R.string.market_reminder_reply_confirm_title);
        // Opening the reply screen clears the market notification.
        MessageNotifier.getInstance().cancelReminder();
    }
}
