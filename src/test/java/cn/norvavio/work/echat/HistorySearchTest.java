package cn.norvavio.work.echat;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import cn.norvavio.work.addressbook.AddressBookTestSetup;
import cn.norvavio.work.addressbook.ui.AddressBookSearchActivity;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.echat.adapter.MessageSnippet;
import cn.norvavio.work.echat.chatsetting.NewEPrivateChatSettingActivity;
import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * The chat history search, opened from the chat's settings: a text sent in the chat is found by a
 * word of it, and only it; the address book's search finds it too.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySearchTest {

    @Test
    public void sentTextIsFoundByAWordOfIt() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        for (String text : new String[]{"the quarterly numbers are in", "see you tomorrow"}) {
            RongIM.getInstance().sendMessage(Message.obtain("1002", Conversation.ConversationType.PRIVATE,
                    TextMessage.obtain(text)), null, null, null);
        }
        ImTestApp.waitFor(() -> RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "1002", 10).size() >= 2);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/private?targetId=1002&title=bob"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        chat.findViewById(R.id.right_img).performClick();
        NewEPrivateChatSettingActivity settings = Robolectric.buildActivity(NewEPrivateChatSettingActivity.class,
                Shadows.shadowOf(chat).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.search_chat_record).performClick();
        EChatRecordsActivity records = Robolectric.buildActivity(EChatRecordsActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();

        ((EditText) records.findViewById(R.id.search_input_et)).setText("quarterly");
        ListView list = (ListView) records.findViewById(R.id.search_results);
        ImTestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("thequarterlynumbersarein", ((MessageSnippet) list.getAdapter().getItem(0)).getText());
    }

    /**
     * A word of an early text among thirty finds the chat among the records of the address book's
     * search, and the record opens the chat with that text on screen.
     */
    @Test
    public void sentTextIsFoundByTheAddressBookSearch() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        for (int i = 0; i <= 30; i++) {
            RongIM.getInstance().sendMessage(Message.obtain("1002", Conversation.ConversationType.PRIVATE,
                    TextMessage.obtain(i == 0 ? "lunch at noon" : "line " + i)), null, null, null);
        }
        ImTestApp.waitFor(() -> RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "1002", 40).size() == 31);
        AddressBookSearchActivity search = Robolectric.buildActivity(AddressBookSearchActivity.class,
                AddressBookIntents.searchIntent(false, 0, 1, 0)).setup().get();
        ((EditText) search.findViewById(R.id.ad_search_input_et)).setText("lunch");
        AddressBookTestSetup.row((RecyclerView) search.findViewById(R.id.ad_search_list), "lunch at noon").performClick();

        Intent chat = AppMarketTestApp.started(intent -> intent.getData() != null && intent.getData().getPath().startsWith("/conversation/"));
        assertEquals("1002", chat.getData().getQueryParameter("targetId"));
        ListView list = (ListView) Robolectric.buildActivity(ConversationActivity.class, chat).setup().get().findViewById(R.id.rc_list);
        // the jump to the record follows the chat's start by 400 ms
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        ImTestApp.waitFor(() -> "lunch at noon".equals(((TextMessage) ((UIMessage) list.getItemAtPosition(list.getFirstVisiblePosition())).getContent()).getContent()));
    }
}
