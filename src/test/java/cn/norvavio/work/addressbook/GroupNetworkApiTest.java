package cn.norvavio.work.addressbook;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.network.api.GroupNetworkApi;
import cn.norvavio.work.addressbook.network.request.HttpClientHolder;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberListResult;
import cn.norvavio.work.base.contacts.addressbook.team.GroupMemberData;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.impub.ImTestApp;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.database.TeamDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupNetworkApiTest {

    /** A team made as the group creation does, its members changed, renamed, and deleted on the server and here. */
    @Test
    public void teamIsCreatedChangedAndDeleted() throws Exception {
        AddressBookTestSetup.signIn("alice", "alice123");
        HashMap<String, String> users = new HashMap<>();
        users.put("1002", "Bob Li");
        String teamId = ImTestApp.createGroup("Design", users).getId();
        long groupId = AddressBookConverter.parseId(teamId);

        Callback<ResultBase> added = new Callback<>();
        GroupMemberData.getInstance().updateMembers(9, teamId, new long[] {1003}, added);
        assertTrue(added.await().isSuccess());
        Callback<ResultBase> removed = new Callback<>();
        GroupMemberData.getInstance().updateMemberRole(10, teamId, 1002, removed);
        assertTrue(removed.await().isSuccess());
        Callback<GroupMemberListResult> members = new Callback<>();
        GroupMemberData.getInstance().loadGroupMemberPage(teamId, 0, 50, members);
        assertEquals(2, members.await().getMembers().size());

        TeamBean team = new TeamBean();
        team.setId(teamId);
        // as the group's settings make it from the team
        ServerGroup group = AddressBookConverter.fromTeamBeanToServerGroup(team);
        group.setName("Design review");
        Callback<ResultBase> renamed = new Callback<>();
        TeamInfoData.getInstance().updateTeamGroup(10, group, team, renamed);
        assertTrue(renamed.await().isSuccess());
        assertEquals("Design review", GroupNetworkApi.getInstance().getGroupInfo(groupId).getGroup().getName());
        AppMarketTestApp.waitFor(() -> TeamDao.getTeamById(teamId) != null);

        Callback<ResultBase> deleted = new Callback<>();
        TeamInfoData.getInstance().updateTeamGroup(5, group, team, deleted);
        assertTrue(deleted.await().isSuccess());
        assertFalse(GroupNetworkApi.getInstance().getGroupInfo(groupId).isSuccess());
        // the team's row (Contacts → Team, the group chats) goes with it, under the id it was kept by
        AppMarketTestApp.waitFor(() -> TeamDao.getTeamById(teamId) == null);
    }

    /** A member is looked up with a GET of the member, which changes nothing on the server. */
    @Test
    public void memberIsLookedUpWithAGet() throws Exception {
        AddressBookTestSetup.signIn("alice", "alice123");
        HashMap<String, String> users = new HashMap<>();
        users.put("1002", "Bob Li");
        long groupId = AddressBookConverter.parseId(ImTestApp.createGroup("Review", users).getId());
        // the requests that the address book's client sends, as they go out
        final List<String> sent = new ArrayList<>();
        Field client = HttpClientHolder.class.getDeclaredField("client");
        client.setAccessible(true);
        OkHttpClient shared = HttpClientHolder.getClient();
        client.set(null, shared.newBuilder().addInterceptor(chain -> {
            sent.add(chain.request().method() + " " + chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        }).build());
        try {
            assertTrue(GroupNetworkApi.getInstance().getMember(groupId, 1002).isSuccess());
        } finally {
            client.set(null, shared);
        }
        assertEquals("[GET /v1/groups/" + groupId + "/members/1002]", sent.toString());
    }

    static class Callback<T> extends ApiCallback<T> {
        private T result;
        private boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(String errorMsg) {
            done = true;
        }

        T await() {
            AppMarketTestApp.waitFor(() -> done);
            return result;
        }
    }
}
