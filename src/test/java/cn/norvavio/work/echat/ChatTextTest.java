package cn.norvavio.work.echat;

import android.net.Uri;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.BriefMessageInfo;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat's text input: a quoted message makes the next text a reference to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {

    @Test
    public void aQuoteMakesTheNextTextAReference() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/private?targetId=1002&title=bob"));
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        ConversationActivity chat = controller.get();
        EditText edit = (EditText) chat.findViewById(R.id.rc_edit_text);

        edit.setText("see you at ten");
        chat.findViewById(R.id.rc_send).performClick();
        ImTestApp.waitFor(() -> sent().size() == 1 && sent().get(0).getSentStatus() == Message.SentStatus.SENT);

        Message first = sent().get(0);
        // as the row's quote action sets it (ConversationListener)
        chat.setInputReference("“see you at ten”", first.getUId(), first.getUId(), 1,
                new BriefMessageInfo(first.getUId(), "alice", first.getSentTime(), "see you at ten"), null);
        edit.append("make it eleven");
        chat.findViewById(R.id.rc_send).performClick();
        ImTestApp.waitFor(() -> sent().size() == 2);
        ReferenceMessage reply = (ReferenceMessage) sent().get(0).getContent();
        assertEquals("make it eleven", reply.getContent());
        assertEquals(first.getUId(), reply.getRe_parent());
        assertTrue(edit.getText().length() == 0);
        controller.destroy();
    }

    /** On a device set to Turkish the chat opens and sends as in any other language. */
    @Test
    @Config(qualifiers = "tr")
    public void aTextIsSentFromATurkishDevice() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/private?targetId=1002&title=bob"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("merhaba");
        chat.findViewById(R.id.rc_send).performClick();
        ImTestApp.waitFor(() -> sent().size() == 1 && "merhaba".equals(((TextMessage) sent().get(0).getContent()).getContent()));
    }

    /** What alice sent to bob, latest first (what bob sent in other tests is there too). */
    private static List<Message> sent() {
        List<Message> sent = new java.util.ArrayList<>();
        for (Message m : RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "1002", 10)) {
            if (m.getMessageDirection() == Message.MessageDirection.SEND) {
                sent.add(m);
            }
        }
        return sent;
    }
}
