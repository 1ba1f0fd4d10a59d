package cn.norvavio.cloud;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.filetalk.GroupListFragment;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.requests.ChatroomRequest;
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
        RequestLoader2.getInstance().execute(new ChatroomRequest(0, team));
        // the tab as the main screen's tab manager builds it
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupListFragment tab = new GroupListFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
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
