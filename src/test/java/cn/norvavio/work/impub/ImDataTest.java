package cn.norvavio.work.impub;

import cn.norvavio.work.addressbook.AddressbookServiceImpl;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.impub.common.persistent.ConversationSettings;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.requests.members.GroupMemberLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The IM data layer against the backend stand-in: conversation settings saved go to the server and
 * come back on the next full fetch; a group's members load page by page to the end.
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

    /** A group's members, loaded page by page as the group's "+" does: the short last page ends the load. */
    @Test
    public void memberLoaderFinishesOnTheLastPage() throws Exception {
        // as the start screen does after sign-in (company settings, then AddressbookEngine.initSdk())
        CompanySettingsUtils.getInstance().loadSettings(ImTestApp.signIn("alice", "alice123").token, null);
        AddressBookRepository.getInstance().setService(new AddressbookServiceImpl());
        HashMap<String, String> users = new HashMap<>();
        users.put("1002", "Bob Li");
        Chatroom created = ImTestApp.createGroup("Design", users);
        final List<String> ids = new CopyOnWriteArrayList<>();
        final boolean[] finished = new boolean[1];
        // as the group's settings do when shown (EChatroomSettingActivity.onResume, readIntent)
        GroupMemberLoader.getInstance().reset();
        GroupMemberLoader.getInstance().setGroupId(created.getId());
        GroupMemberLoader.getInstance().addListener(new GroupMemberLoader.MemberListener() {
            public void onMembersLoaded(List<String> page) {
                ids.addAll(page);
            }

            public void onLoadFinished() {
                finished[0] = true;
            }
        });
        GroupMemberLoader.getInstance().start();
        ImTestApp.waitFor(() -> finished[0]);
        assertEquals(2, ids.size());
    }
}
