package cn.norvavio.work.echat;

import cn.norvavio.work.addressbook.AddressbookEngine;
import cn.norvavio.work.base.contacts.session.SessionListenerRegistry;
import cn.norvavio.work.echat.message.MarkdownMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.widgets.provider.input.EchatTextInputProvider;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The IM module's start: the application's initModules starts ChatModuleInitProxy; once the
 * security key is there, RongSessionManager fetches the IM token, connects and registers the
 * chat's message types, templates and input providers, so a message of the chat's own types that
 * another user sends arrives decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {

    @Test
    public void securityKeyConnectsAndRegistersTheChat() throws Exception {
        assertTrue(IMManager.getInstance().isInitialized());
        assertNotNull(IMManager.getInstance().getTeamListener());
        String carolToken = EchatTestSupport.imToken("carol", "carol123");
        EchatTestSupport.imToken("bob", "bob123");
        // the start screen's, after sign-in
        AddressbookEngine.getInstance().initSdk();

        // what the application does when the security key arrives
        SessionListenerRegistry.getInstance().notifyContextListeners(RuntimeEnvironment.getApplication());
        ImTestApp.waitFor(() -> IMManager.getInstance().getListenerRegistry().getLoginState().isLoggedIn());
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIM.getInstance().getCurrentConnectionStatus());

        RongContext kit = RongContext.getInstance();
        assertTrue(kit.getPrimaryInputProvider() instanceof EchatTextInputProvider);
        assertNotNull(kit.getMessageTemplate(CloudFileMessage.class));

        EchatTestSupport.send(carolToken, "1002", "WPS:MarkdownMsg", new JSONObject().put("title", "Release").put("text", "**done**"));
        ImTestApp.waitFor(() -> {
            Conversation c = RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "1003");
            return c != null && c.getLatestMessage() instanceof MarkdownMessage;
        });
        MarkdownMessage markdown = (MarkdownMessage) RongIM.getInstance()
                .getConversation(Conversation.ConversationType.PRIVATE, "1003").getLatestMessage();
        assertEquals("Release", markdown.getTitle());
    }
}
