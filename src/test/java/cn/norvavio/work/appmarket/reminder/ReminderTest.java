package cn.norvavio.work.appmarket.reminder;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;
import cn.norvavio.work.base.data.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Adds a reminder on the add screen: an empty one can't be saved, a filled one reaches the
     * server and the list, and its alarm, when it goes off, brings up the alert.
     */
    @Test
    public void addedReminderIsStoredAndListed() throws Exception {
        Session session = AppMarketTestApp.signIn("alice", "alice123");
        final cn.norvavio.work.appmarket.reminder.data.ReminderManager store = AppMarketTestApp.loadedReminders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReminderAddActivity.class);
        intent.putExtra("cn.norvavio.work.reminder.add.mode", 0);
        ActivityController<ReminderAddActivity> add = Robolectric.buildActivity(ReminderAddActivity.class, intent).setup();
        Button save = add.get().findViewById(R.id.schedule_save_btn);
        assertFalse(save.isEnabled());

        ((EditText) add.get().findViewById(R.id.reminder_content)).setText("Call the supplier");
        assertTrue(save.isEnabled());
        save.performClick();
        AppMarketTestApp.waitFor(() -> added(store) != null && !added(store).reminderId.startsWith("local_id_"));

        ActivityController<ReminderListActivity> list = Robolectric.buildActivity(ReminderListActivity.class).setup();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(list.get().getWindow().getDecorView(), "Call the supplier") != null);

        // A new store for the same user loads the reminder back from the server.
        cn.norvavio.work.appmarket.reminder.data.ReminderManager reloaded =
                new cn.norvavio.work.appmarket.reminder.data.ReminderManager(RuntimeEnvironment.getApplication(), session.userid, session.token);
        AppMarketTestApp.waitFor(() -> added(reloaded) != null);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            if (scheduled.getTriggerAtMs() == added(store).getRemindTime()) {
                alarm = scheduled;
            }
        }
        alarm.operation.send();
        Intent alert = AppMarketTestApp.started(ReMinderNotifyActivity.class);
        assertEquals(added(store).reminderId, alert.getStringExtra("cn.norvavio.work.reminder.id"));
    }

    /** The reminder that the add screen stored (the user may hold others, such as a meeting's). */
    private static ReminderDataItem added(cn.norvavio.work.appmarket.reminder.data.ReminderManager store) {
        for (ReminderDataItem item : store.reminders) {
            if ("Call the supplier".equals(item.content)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A reminder that is gone by the time its detail screen opens (deleted meanwhile): the screen
     * closes instead of crashing.
     */
    @Test
    public void detailOfAGoneReminderCloses() throws Exception {
        AppMarketTestApp.signIn("alice", "alice123");
        AppMarketTestApp.loadedReminders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReminderDetailActivity.class);
        intent.putExtra("cn.norvavio.work.reminder.id", "9999");
        ActivityController<ReminderDetailActivity> detail = Robolectric.buildActivity(ReminderDetailActivity.class, intent).setup();
        assertTrue(detail.get().isFinishing());
    }
}
