package cn.norvavio.work.echat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.work.MessageListBuilder;
import cn.norvavio.work.echat.widgets.EChatConversationListFragment;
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
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    /** The home screen's part that the tab uses: its layout, portal messages and the tab's fragment. */
    public static class Home extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            new MessageListBuilder(this).loadMessages();
            setContentView(cn.norvavio.work.R.layout.activity_main);
            Fragment tab = EChatConversationListFragment.getInstance();
            getSupportFragmentManager().beginTransaction().add(cn.norvavio.work.R.id.viewPager, tab).commitNow();
        }
    }

    @Test
    public void textFromAnotherUserArrivesUnread() throws Exception {
        String carolToken = EchatTestSupport.imToken("carol", "carol123");
        String alice = EchatTestSupport.connect("alice", "alice123");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.rc_list);

        EchatTestSupport.sendText(carolToken, alice, "lunch at noon?");
        ImTestApp.waitFor(() -> row(list) >= 0
                && ((UIConversation) list.getAdapter().getItem(row(list))).getUnReadMessageCount() == 1);

        View view = list.getAdapter().getView(row(list), null, list);
        assertEquals("1", ((TextView) view.findViewById(R.id.rc_unread_message)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.rc_conversation_content)).getText().toString().contains("lunch at noon?"));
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
