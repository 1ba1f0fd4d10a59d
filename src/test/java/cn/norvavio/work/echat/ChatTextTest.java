package cn.norvavio.work.echat;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import java.util.List;

import cn.norvavio.work.echat.widgets.provider.input.EchatTextInputProvider;
import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.UriFragment;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat's text input: a blank text is not sent, a typed one is, and a quoted message makes the
 * next text a reference to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {

    /** The chat screen's conversation part, opened on the chat with bob. */
    public static class Chat extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            UriFragment fragment = new ConversationFragment();
            Bundle args = new Bundle();
            args.putParcelable(UriFragment.RONG_URI, Uri.parse("rong://" + getPackageName()
                    + "/conversation/private?targetId=1002"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    @Test
    public void blankIsNotSentTypedIsAndAQuoteMakesAReference() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        EchatTextInputProvider input = new EchatTextInputProvider(RongContext.getInstance());
        RongIM.setPrimaryInputProvider(input);
        ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class).setup();
        Chat chat = controller.get();
        EditText edit = (EditText) chat.findViewById(R.id.rc_edit_text);

        edit.setText("   ");
        chat.findViewById(R.id.rc_send).performClick();
        edit.setText("see you at ten");
        chat.findViewById(R.id.rc_send).performClick();
        ImTestApp.waitFor(() -> sent().size() == 1 && sent().get(0).getSentStatus() == Message.SentStatus.SENT);
        assertEquals("see you at ten", ((TextMessage) sent().get(0).getContent()).getContent());

        Message first = sent().get(0);
        input.setReference("“see you at ten”", first.getUId(), first.getUId(), 1,
                new BriefMessageInfo(first.getUId(), "alice", first.getSentTime(), "see you at ten"), null);
        edit.append("make it eleven");
        input.publish();
        ImTestApp.waitFor(() -> sent().size() == 2);
        ReferenceMessage reply = (ReferenceMessage) sent().get(0).getContent();
        assertEquals("make it eleven", reply.getContent());
        assertEquals(first.getUId(), reply.getRe_parent());
        assertTrue(edit.getText().length() == 0);
        controller.destroy();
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
