package cn.norvavio.work.appmarket.schedule;

import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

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
