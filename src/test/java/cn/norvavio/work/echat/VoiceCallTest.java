package cn.norvavio.work.echat;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.eagora.AnswerActivity;
import cn.norvavio.work.eagora.ChannelActivity;
import cn.norvavio.work.eagora.EVoipActivity;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.echat.message.JoinChannelMessage;
import cn.norvavio.work.echat.message.VoipNotifyMessage;
import cn.norvavio.work.echat.message.VoipState;
import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A voice call from another user (eagora, registered by the IM module): its message opens the
 * answer screen; answering joins the call's channel, hanging up ends it; refusing tells the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

    @Test
    public void answeredCallJoinsTheChannelUntilHangUp() throws Exception {
        AnswerActivity answer = incomingCall();
        assertEquals("语音通话邀请", ((TextView) answer.findViewById(R.id.invite_hint)).getText().toString());

        answer.findViewById(R.id.answer).performClick();
        assertTrue(answer.isFinishing());
        ChannelActivity call = (ChannelActivity) open(answer, ChannelActivity.class);
        ImTestApp.waitFor(() -> "In call".equals(((TextView) call.findViewById(R.id.call_state)).getText().toString()));

        call.findViewById(R.id.hang_up).performClick();
        assertTrue(call.isFinishing());

        // the answer reaches the caller as the message that the caller's chat module hands to handleJoinChannel
        boolean joined = false;
        JSONArray inbox = callerInbox();
        for (int i = 0; i < inbox.length(); i++) {
            joined |= RongIMClient.getInstance().decode(inbox.getJSONObject(i).getString("objectName"),
                    inbox.getJSONObject(i).getString("content").getBytes(StandardCharsets.UTF_8)) instanceof JoinChannelMessage;
        }
        assertTrue(joined);
    }

    @Test
    public void refusedCallTellsTheCaller() throws Exception {
        AnswerActivity answer = incomingCall();
        answer.findViewById(R.id.hang_up).performClick();
        assertTrue(answer.isFinishing());
        ImTestApp.waitFor(() -> {
            for (Message m : RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "1002", 10)) {
                if (m.getContent() instanceof VoipNotifyMessage) {
                    return ((VoipNotifyMessage) m.getContent()).getConnectType() == VoipState.TARGET_REFUSE;
                }
            }
            return false;
        });
    }

    /** The answer screen lifts the keyguard; it stays off through the answered call and is back when the call ends. */
    @Test
    public void theKeyguardIsBackWhenTheAnsweredCallEnds() throws Exception {
        AnswerActivity answer = incomingCall();
        KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) answer.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
        assertFalse(Shadows.shadowOf(keyguard).isEnabled());

        answer.findViewById(R.id.answer).performClick();
        ChannelActivity call = (ChannelActivity) open(answer, ChannelActivity.class);
        SCREENS.get(answer).destroy();
        assertFalse(Shadows.shadowOf(keyguard).isEnabled());

        call.findViewById(R.id.hang_up).performClick();
        SCREENS.get(call).destroy();
        assertTrue(Shadows.shadowOf(keyguard).isEnabled());
    }

    private String bobToken;

    /** bob calls alice: the chat module's launch reaches the answer screen through EVoipActivity. */
    private AnswerActivity incomingCall() throws Exception {
        bobToken = EchatTestSupport.imToken("bob", "bob123");
        String alice = EchatTestSupport.connect("alice", "alice123");
        EchatTestSupport.send(bobToken, alice, "Echat:VoipMsg", new JSONObject().put("channelName", "1002").put("type", 257));
        ImTestApp.waitFor(() -> Shadows.shadowOf(BaseApplication.getInstance()).peekNextStartedActivity() != null);
        Intent voip = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        EVoipActivity entry = Robolectric.buildActivity(EVoipActivity.class, voip).setup().get();
        return (AnswerActivity) open(entry, AnswerActivity.class);
    }

    /** What reached bob, the caller, on the relay. */
    private JSONArray callerInbox() throws Exception {
        URL pull = new URL("http://" + CompanySettingsUtils.getInstance().getImServerUrl() + "/im/relay/pull?after=0&wait=5000&token="
                + URLEncoder.encode(bobToken, "UTF-8"));
        try (InputStream in = pull.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("messages");
        }
    }

    /** The screens that open set up, by activity, to close them as the system does. */
    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();

    /** The screen that an activity started, which must be of the given class. */
    private static Activity open(Activity from, Class<? extends Activity> screen) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(EVoipActivity.class.getName())) {
            next = Shadows.shadowOf(Robolectric.buildActivity(EVoipActivity.class, next).setup().get()).getNextStartedActivity();
        }
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next).setup();
        SCREENS.put(controller.get(), controller);
        return controller.get();
    }
}
