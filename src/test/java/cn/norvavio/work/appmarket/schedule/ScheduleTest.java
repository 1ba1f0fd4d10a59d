package cn.norvavio.work.appmarket.schedule;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /** A schedule item of today is marked on its day of the calendar and listed under it. */
    @Test
    public void todaysItemIsMarkedAndListed() throws Exception {
        AppMarketTestApp.signIn("bob", "bob123");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 0);
        cn.norvavio.work.appmarket.reminder.data.ReminderManager store = AppMarketTestApp.loadedReminders();
        store.addReminder("Team review", today.getTimeInMillis(), today.getTimeInMillis(), 0, 1, null);

        ActivityController<ScheduleMainActivity> main = Robolectric.buildActivity(ScheduleMainActivity.class).setup();
        View root = main.get().getWindow().getDecorView();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(root, "Team review") != null);
        // One mark in the month grid and one in the week strip: both show today.
        assertEquals(2, countVisible(root, R.id.remind_image));
    }

    /** With the reminder switched off, typing the stored text back still leaves Save to keep that change. */
    @Test
    public void saveStaysWhenContentIsTypedBackAfterAnotherChange() throws Exception {
        AppMarketTestApp.signIn("bob", "bob123");
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 1);
        cn.norvavio.work.appmarket.reminder.data.ReminderManager store = AppMarketTestApp.loadedReminders();
        ReminderDataItem item = store.addReminder("Budget call", later.getTimeInMillis(), later.getTimeInMillis(), 0, 1, null);
        String localId = item.reminderId;
        AppMarketTestApp.waitFor(() -> !localId.equals(item.reminderId));

        Intent intent = new Intent().putExtra("cn.norvavio.work.schedule.reminder_id", item.reminderId);
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.schedule_remind_switch_button).performClick();
        ((EditText) detail.findViewById(R.id.reminder_content)).setText("Budget call");
        assertTrue(detail.findViewById(R.id.schedule_save_btn).isShown());
    }

    /** An id that no stored reminder has (one deleted elsewhere) closes the detail screen instead of crashing it. */
    @Test
    public void detailOfAMissingReminderCloses() throws Exception {
        AppMarketTestApp.signIn("bob", "bob123");
        AppMarketTestApp.loadedReminders();
        Intent intent = new Intent().putExtra("cn.norvavio.work.schedule.reminder_id", "gone");
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
        assertTrue(detail.isFinishing());
    }

    private static int countVisible(View view, int id) {
        int count = view.getId() == id && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countVisible(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return count;
    }
}
