package cn.norvavio.work.appmarket.meeting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.ReminderDateActivity;
import cn.norvavio.work.appmarket.store.StoreActivity;
import cn.norvavio.work.addressbook.AddressbookServiceImpl;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;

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

    /** People picked first stay the meeting's members when the time is picked after them. */
    @Test
    public void peoplePickedBeforeTheTimeJoinTheMeetingRoom() throws Exception {
        Session session = AppMarketTestApp.signIn("alice", "alice123");
        CompanySettingsUtils.getInstance().loadSettings(session.token, new CompanySettingsUtils.Callback() {
            public void onSuccess() {
            }

            public void onFailure() {
            }
        });
        AddressBookRepository.getInstance().setService(new AddressbookServiceImpl());
        String server = CompanySettingsUtils.getInstance().getLoginServerUrl();
        WebMeetingActivity meeting = Robolectric.buildActivity(WebMeetingActivity.class,
                new Intent().putExtra("INTENT_URL", server + "/meeting/meeting_create")).setup().get();
        MeetingJsBridge bridge = (MeetingJsBridge) shadowOf((WebView) meeting.findViewById(R.id.web_app_webview))
                .getJavascriptInterface("meeting");

        bridge.selectUsers("");
        HashMap<String, String> people = new HashMap<>();
        people.put("1002", "Bob Li");
        shadowOf(meeting).receiveResult(shadowOf(meeting).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_entities", people));
        bridge.selectTime(System.currentTimeMillis(), "");
        shadowOf(meeting).receiveResult(shadowOf(meeting).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("cn.norvavio.work.select.date", System.currentTimeMillis() + 3600000L));
        bridge.sendMeetingInfo("\u4f1a\u8bae\u4e3b\u9898:Plan\n2030-03-04 09:30", "2030-03-04 09:30");

        URL rooms = new URL(server + "/contact/chatroom/get-list?token=" + session.token);
        AppMarketTestApp.waitFor(() -> {
            try (java.io.InputStream in = rooms.openStream()) {
                String list = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return list.contains("\"Plan\"") && list.contains("\"1002\"");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
