/*
 * Hosts ReminderListFragment. When the screen is destroyed, it asks the signed-in user's data
 * store to sync pending changes.
 */
package cn.norvavio.work.appmarket.reminder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ReminderListActivity extends BackKeyHost {
    public static void start(Context context) {
        Intent intent = new Intent(context, ReminderListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return ReminderListFragment.newInstance();
    }

    private void syncReminders() {
        ReminderManager.getInstance().getDataStore().syncPending();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs each time the list screen is destroyed, so changes made there are handed to the
        // store's sync.
        syncReminders();
    }
}
