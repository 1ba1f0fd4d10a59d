package cn.norvavio.work.echat;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Messages tab: a text that another user sends arrives as a conversation with one unread
 * message, and the conversation opens its chat; a chat the user started is titled with the other
 * user's name; a mention of another user leaves the row unmarked; do-not-disturb set from the row
 * reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    @Test
    public void textFromAnotherUserArrivesUnread() throws Exception {
        String carolToken = EchatTestSupport.imToken("carol", "carol123");
        String alice = EchatTestSupport.connect("alice", "alice123");
        // the main screen opens on the Messages tab
        cn.norvavio.work.MainActivity home = Robolectric.buildActivity(cn.norvavio.work.MainActivity.class).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.rc_list);

        EchatTestSupport.sendText(carolToken, alice, "lunch at noon?");
        ImTestApp.waitFor(() -> row(list) >= 0
                && ((UIConversation) list.getAdapter().getItem(row(list))).getUnReadMessageCount() == 1);

        View view = list.getAdapter().getView(row(list), null, list);
        assertEquals("1", ((TextView) view.findViewById(R.id.rc_unread_message)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.rc_conversation_content)).getText().toString().contains("lunch at noon?"));

        // a tap on the row opens the chat with carol
        list.performItemClick(view, row(list), list.getAdapter().getItemId(row(list)));
        android.content.Intent chat = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), home.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        assertEquals("1003", chat.getData().getQueryParameter("targetId"));
    }

    /** alice's mention of carol in a group marks none of bob's rows, also when his list is built from the stored chats. */
    @Test
    public void mentionOfAnotherLeavesTheRowUnmarked() throws Exception {
        String aliceIm = EchatTestSupport.imToken("alice", "alice123");
        String group = EchatTestSupport.group("1002", "1003");
        EchatTestSupport.connect("bob", "bob123");
        EchatTestSupport.send(aliceIm, 3, group, "RC:TxtMsg", new JSONObject().put("content", "@Carol Zhang the plan")
                .put("mentionedInfo", new JSONObject().put("type", MentionedInfo.MentionedType.PART.ordinal()).put("userIdList", new JSONArray().put("1003"))));
        ImTestApp.waitFor(() -> RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, group) != null);

        cn.norvavio.work.MainActivity home = Robolectric.buildActivity(cn.norvavio.work.MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.rc_list);
        ImTestApp.waitFor(() -> row(list, group) >= 0);
        assertFalse(((UIConversation) list.getAdapter().getItem(row(list, group))).getMentionedFlag());
    }

    /** A chat that bob started is listed under the name of the user he wrote to. */
    @Test
    public void chatTheUserStartedIsTitled() throws Exception {
        EchatTestSupport.connect("bob", "bob123");
        android.content.Intent open = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("rong://cn.norvavio.work/conversation/private?targetId=1003&title=carol"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        ((TextView) chat.findViewById(R.id.rc_edit_text)).setText("are you in?");
        chat.findViewById(R.id.rc_send).performClick();
        ImTestApp.waitFor(() -> RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "1003") != null);
        chat.finish();

        cn.norvavio.work.MainActivity home = Robolectric.buildActivity(cn.norvavio.work.MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.rc_list);
        // under her id until her name is known
        ImTestApp.waitFor(() -> row(list) >= 0 && "Carol Zhang".equals(((UIConversation) list.getAdapter().getItem(row(list))).getUIConversationTitle()));
    }

    /** Do-not-disturb turned on and then off from a row's long-press dialog reaches the server both times. */
    @Test
    public void doNotDisturbOnAndOffReachTheServer() throws Exception {
        String carolToken = EchatTestSupport.imToken("carol", "carol123");
        String bob = EchatTestSupport.connect("bob", "bob123");
        cn.norvavio.work.MainActivity home = Robolectric.buildActivity(cn.norvavio.work.MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.rc_list);
        EchatTestSupport.sendText(carolToken, bob, "are you in?");
        ImTestApp.waitFor(() -> row(list) >= 0);

        String[] items = {home.getString(R.string.rc_conversation_list_interrupt), home.getString(R.string.rc_conversation_list_not_interrupt)};
        for (int value = 1; value >= 0; value--) {
            Thread.sleep(300); // taps at a person's pace (the dialog ignores a tap within 300 ms of another)
            list.getOnItemLongClickListener().onItemLongClick(list, null, row(list), 0);
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), items[value]));
            int expected = value;
            ImTestApp.waitFor(() -> serverValue("1003") == expected);
        }
    }

    /** A text that arrives while bob is away from the app raises the chat notice. */
    @Test
    public void textWhileAwayRaisesTheChatNotice() throws Exception {
        String carolToken = EchatTestSupport.imToken("carol", "carol123");
        String bob = EchatTestSupport.connect("bob", "bob123");
        Robolectric.buildActivity(cn.norvavio.work.MainActivity.class).setup().pause().stop();
        EchatTestSupport.sendText(carolToken, bob, "call me back");
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // the notice goes out 200 ms after the message (the clock moves as the main looper idles)
        ImTestApp.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Shadows.shadowOf(notices).getNotification(5) != null;
        });
    }

    /** The do-not-disturb setting of a chat of the signed-in user's, as the server holds it (-1: none). */
    private static int serverValue(String conversationId) {
        try {
            JSONArray settings = EchatTestSupport.post("/im/conversation-settings/all", new JSONObject().put("token", SessionHolder.getToken()))
                    .getJSONArray("settings");
            for (int i = 0; i < settings.length(); i++) {
                JSONObject setting = settings.getJSONObject(i);
                if (conversationId.equals(setting.getString("conversationId")) && setting.getInt("type") == 1) {
                    return setting.getInt("value");
                }
            }
            return -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The row of the chat with carol (other tests' chats of the same users may be listed too). */
    private static int row(ListView list) {
        return row(list, "1003");
    }

    private static int row(ListView list, String target) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (target.equals(((UIConversation) list.getAdapter().getItem(i)).getConversationTargetId())) {
                return i;
            }
        }
        return -1;
    }
}
