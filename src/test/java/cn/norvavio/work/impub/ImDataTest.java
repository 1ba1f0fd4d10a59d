package cn.norvavio.work.impub;

import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.impub.common.persistent.ConversationSettings;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.request.ChatroomHolder;
import cn.norvavio.work.impub.network.requests.ChatroomRequest;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.database.TeamDao;
import cn.norvavio.work.impub.team.message.TeamAction;
import cn.norvavio.work.impub.team.message.TeamCallback;
import cn.norvavio.work.impub.team.message.TeamEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The IM data layer against the backend stand-in: a chat room created on the server lands in the
 * team provider and cache (and the team listener hears of it); conversation settings saved go to
 * the server and come back on the next full fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class ImDataTest {

    @Test
    public void createdChatroomIsStoredInTeamProvider() throws Exception {
        ImTestApp.signIn("alice", "alice123");
        final List<String> events = new CopyOnWriteArrayList<>();
        IMManager.getInstance().setTeamListener(new TeamCallback() {
            public void onTeamEvent(TeamEvent event) {
                events.add(event.getName());
            }

            public void onTeamAction(TeamAction event) {
            }

            public void onSuccess(Object event) {
            }

            public void onFailure(Object event) {
            }
        });
        Chatroom room = new Chatroom();
        room.setSubject("Launch team");
        room.setUserIds(new String[]{"1002", "1003"});
        ChatroomHolder holder = (ChatroomHolder) RequestLoader2.getInstance().execute(new ChatroomRequest(0, room));

        assertTrue(holder.isOk());
        String id = holder.getChatroom().getId();
        TeamBean team = TeamDao.getTeamById(id);
        assertNotNull(team);
        assertEquals("Launch team", team.getName());
        assertTrue(events.contains(id));
    }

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
