package cn.norvavio.cloud;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.work.addressbook.AddressbookServiceImpl;
import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamListResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookService;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.team.message.TeamAction;
import cn.norvavio.work.impub.team.message.TeamCallback;
import cn.norvavio.work.impub.team.message.TeamEvent;
import cn.norvavio.work.MainActivity;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;

/**
 * The Files tab: the shortcut rows above the user's groups; a tap opens a group's files; a load of
 * the groups that fails ends, and the tab loads them when it is shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    @Test
    public void groupsListUnderShortcutsAndOpen() throws Exception {
        signIn();
        Chatroom team = new Chatroom();
        team.setSubject("Launch team");
        team.setUserIds(new String[]{"1002"});
        team.setType(3);
        // made as the chat's group creation makes it (ChatroomCreator)
        final ChatroomResult[] made = new ChatroomResult[1];
        TeamInfoData.getInstance().loadChatroomInfo(team, new ApiCallback<ChatroomResult>() {
            @Override
            public void onSuccess(ChatroomResult result) {
                made[0] = result;
            }
        });
        AppMarketTestApp.waitFor(() -> made[0] != null);
        // the main screen's Files tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView groups = (ListView) main.findViewById(R.id.doc_fragment_list);

        row(groups, main.getString(R.string.cloud_my_doc));
        row(groups, main.getString(R.string.cloud_star_doc));
        row(groups, main.getString(R.string.cloud_recycle_doc));
        tapRow(groups, "Launch team");

        // the group's files are asked for by the chat group's id, and then opened
        Intent opened = AppMarketTestApp.started(FileBrowserActivity.class);
        GroupInfo group = (GroupInfo) opened.getSerializableExtra("group_info");
        assertEquals("Launch team", group.getName());
    }

    @Test
    public void groupsLoadWhenTheTabIsShownAgainAfterAFailedLoad() throws Exception {
        signIn();
        // no team update reaches the tab: its group lookup holds the presenter's one load, and
        // this test is about that load alone
        TeamCallback teams = IMManager.getInstance().getTeamListener();
        IMManager.getInstance().setTeamListener(new TeamCallback() {
            @Override
            public void onTeamEvent(TeamEvent event) {
            }

            @Override
            public void onTeamAction(TeamAction event) {
                teams.onTeamAction(event);
            }

            @Override
            public void onSuccess(Object event) {
                teams.onSuccess(event);
            }

            @Override
            public void onFailure(Object event) {
                teams.onFailure(event);
            }
        });
        chatGroup("Launch team", "1002");
        AddressBookService service = AddressBookRepository.getInstance().getService();
        // the user's groups cannot be had: the address book's task answers with an error, as it
        // does on the main thread when the server is not reached
        AddressBookRepository.getInstance().setService(new AddressbookServiceImpl() {
            @Override
            public Refreshable queryTeamRange(int[] types, int start, int count, ApiCallback<TeamListResult> callback) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(null));
                return null;
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.doc_fragment_swipe);
        AppMarketTestApp.waitFor(() -> !refresh.isRefreshing());

        // the server is reached again, and the user comes back to the tab
        AddressBookRepository.getInstance().setService(service);
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        row((ListView) main.findViewById(R.id.doc_fragment_list), "Launch team");
    }
}
