package cn.norvavio.cloud;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomResult;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.MainActivity;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;

/** The Files tab: the shortcut rows above the user's groups; a tap opens a group's files. */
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
}
