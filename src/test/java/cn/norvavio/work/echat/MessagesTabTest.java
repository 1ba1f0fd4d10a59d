package cn.norvavio.work.echat;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.model.UIConversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Messages tab: a text that another user sends arrives as a conversation with one unread
 * message, and the conversation opens its chat.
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

    /** The row of the chat with carol (other tests' chats of the same users may be listed too). */
    private static int row(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("1003".equals(((UIConversation) list.getAdapter().getItem(i)).getConversationTargetId())) {
                return i;
            }
        }
        return -1;
    }
}
