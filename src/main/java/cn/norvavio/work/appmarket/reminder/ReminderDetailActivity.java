/*
 * Hosts ReminderDetailFragment for one reminder, passing on the id from the launch intent. It
 * hides the add button and sets the detail title.
 */
package cn.norvavio.work.appmarket.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.work.appmarket.R;

/**
 * Shows one reminder. The id travels in the "cn.norvavio.work.reminder.id" extra, the same key
 * ReMinderNotifyActivity reads.
 */
public class ReminderDetailActivity extends BackKeyHost {
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, ReminderDetailActivity.class);
        // The id given here is the value that createFragment reads back from the intent.
        intent.putExtra("cn.norvavio.work.reminder.id", id);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return ReminderDetailFragment.newInstance(getIntent().getStringExtra("cn.norvavio.work.reminder.id"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addButton.setVisibility(View.GONE);
        titleView.setText(R.string.market_reminder_detail);
    }
}
