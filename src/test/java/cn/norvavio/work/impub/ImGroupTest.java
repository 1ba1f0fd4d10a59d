package cn.norvavio.work.impub;

import cn.norvavio.work.addressbook.network.api.GroupNetworkApi;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.network.request.ChatroomHolder;
import cn.norvavio.work.impub.network.request.ChatroomMemberArrayHolder;
import cn.norvavio.work.impub.network.requests.ChatroomRequest;
import cn.norvavio.work.impub.network.requests.ChatroomUsersRequest2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Groups on the stand-in: created, renamed and joined through the address book's group API (as the
 * create and settings screens do) and seen through the IM chat room API; a member who left can no
 * longer change the group.
 */
@RunWith(RobolectricTestRunner.class)
public class ImGroupTest {

    @Test
    public void renameAndAddMemberThenLeaverIsRefused() throws Exception {
        ImTestApp.signIn("alice", "alice123");
        Chatroom room = new Chatroom();
        room.setSubject("Weekly");
        room.setUserIds(new String[]{"1002"});
        String id = ((ChatroomHolder) RequestLoader2.getInstance().execute(new ChatroomRequest(0, room))).getChatroom().getId();

        Chatroom renamed = new Chatroom();
        renamed.setId(id);
        renamed.setSubject("Weekly sync");
        assertTrue(RequestLoader2.getInstance().execute(new ChatroomRequest(3, renamed)).isOk());
        ChatroomMemberArrayHolder added = (ChatroomMemberArrayHolder) RequestLoader2.getInstance()
                .execute(new ChatroomUsersRequest2(0, id, new String[]{"1003"}, null));
        assertTrue(added.isOk());

        Chatroom query = new Chatroom();
        query.setId(id);
        Chatroom fetched = ((ChatroomHolder) RequestLoader2.getInstance().execute(new ChatroomRequest(2, query))).getChatroom();
        assertEquals("Weekly sync", fetched.getSrcSubject());
        assertTrue(Arrays.asList(fetched.getUserIds()).contains("1003"));

        ImTestApp.signIn("carol", "carol123");
        ChatroomUser carol = new ChatroomUser();
        carol.setUserId("1001");
        assertTrue(RequestLoader2.getInstance().execute(new ChatroomUsersRequest2(1, id, new String[]{"1003"}, carol)).isOk());
        assertFalse(RequestLoader2.getInstance().execute(new ChatroomRequest(3, renamed)).isOk());
    }

    @Test
    public void groupApiCreateRenameAddIsTheChatroom() throws Exception {
        Session alice = ImTestApp.signIn("alice", "alice123");
        CompanySettingsUtils.getInstance().loadSettings(alice.token, new CompanySettingsUtils.Callback() {
            public void onSuccess() {
            }

            public void onFailure() {
            }
        });
        Chatroom room = new Chatroom();
        room.setType(3);
        room.setSubject("Design");
        room.setUserIds(new String[]{"1002"});
        ServerGroup group = GroupNetworkApi.getInstance().createGroup(room).getGroup();
        group.setName("Design review");
        GroupNetworkApi.getInstance().updateGroupName(group);
        GroupNetworkApi.getInstance().addMembers(group.getId(), new long[]{1003});
        assertEquals(3, GroupNetworkApi.getInstance().listMembers(group.getId(), 3, 0, 50).getMembers().size());

        Chatroom query = new Chatroom();
        query.setId(String.valueOf(group.getId()));
        Chatroom fetched = ((ChatroomHolder) RequestLoader2.getInstance().execute(new ChatroomRequest(2, query))).getChatroom();
        assertEquals("Design review", fetched.getSrcSubject());
    }
}
