package cn.norvavio.work.appmarket.meeting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.ReminderDateActivity;
import cn.norvavio.work.appmarket.store.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeetingTest {

    /**
     * The company's meeting app opens from the store as the meeting page with its bridge; the time
     * the page asks for is picked on the reminder's date screen and handed back to the page.
     */
    @Test
    public void meetingAppPicksTheTimeForItsPage() throws Exception {
        AppMarketTestApp.signIn("alice", "alice123");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        View root = store.getWindow().getDecorView();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(root, "Meetings") != null);
        AppMarketTestApp.row(AppMarketTestApp.find(root, "Meetings")).findViewById(R.id.store_item_open).performClick();
        Intent opened = AppMarketTestApp.started(WebMeetingActivity.class);
        assertTrue(opened.getStringExtra("INTENT_URL").endsWith("/meeting/meeting_create"));

        WebMeetingActivity meeting = Robolectric.buildActivity(WebMeetingActivity.class, opened).setup().get();
        WebView page = meeting.findViewById(R.id.web_app_webview);
        MeetingJsBridge bridge = (MeetingJsBridge) shadowOf(page).getJavascriptInterface("meeting");
        bridge.selectTime(System.currentTimeMillis(), "");
        ShadowActivity.IntentForResult pick = shadowOf(meeting).getNextStartedActivityForResult();
        assertEquals(ReminderDateActivity.class.getName(), pick.intent.getComponent().getClassName());

        Calendar picked = Calendar.getInstance();
        picked.set(2030, Calendar.MARCH, 4, 9, 30);
        shadowOf(meeting).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("cn.norvavio.work.select.date", picked.getTimeInMillis()));
        assertEquals("javascript:setMeetTime('2030-03-04 09:30')", shadowOf(page).getLastLoadedUrl());
    }
}
