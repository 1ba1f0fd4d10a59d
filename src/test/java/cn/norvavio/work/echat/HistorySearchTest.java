package cn.norvavio.work.echat;

import java.util.List;

import cn.norvavio.work.addressbook.ConversationSearcher;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationRecordNode;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The chat history search: a text sent in a chat is found by a word of it, and only it.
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
        final ConversationRecordListResult[] found = new ConversationRecordListResult[1];
        ImTestApp.waitFor(() -> RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "1002", 10).size() >= 2);
        ConversationSearcher.searchMessages2("quarterly", "1002", Conversation.ConversationType.PRIVATE.getValue(), 0, 20,
                new ApiCallback<ConversationRecordListResult>() {
                    @Override
                    public void onSuccess(ConversationRecordListResult result) {
                        found[0] = result;
                    }
                });
        ImTestApp.waitFor(() -> found[0] != null);

        List<ConversationRecordNode> records = found[0].getRecords();
        assertEquals(1, records.size());
        assertEquals("the quarterly numbers are in",
                records.get(0).getContent());
    }
}
