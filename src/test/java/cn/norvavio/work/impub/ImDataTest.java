package cn.norvavio.work.impub;

import cn.norvavio.work.impub.common.persistent.ConversationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM data layer against the backend stand-in: conversation settings saved go to the server and
 * come back on the next full fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class ImDataTest {

    @Test
    public void conversationSettingsRoundTripThroughServer() throws Exception {
        ImTestApp.signIn("bob", "bob123");
        ConversationSettings.saveConversationSetting("1001", 1, 1);
        final Map<String, Integer> fetched = new ConcurrentHashMap<>();
        ImTestApp.waitFor(() -> {
            ConversationSettings.updateAllParameter((conversationId, type, value) -> fetched.put(conversationId + "/" + type, value));
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return Integer.valueOf(1).equals(fetched.get("1001/1"));
        });
    }
}
