package cn.norvavio.cloud;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.cloud.activity.CloudFileActivity;
import cn.norvavio.cloud.activity.CloudTalkActivity;
import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.activity.WebFileActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.echat.widgets.provider.messages.CloudFileUtils2;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Preview: a file tapped in the browser opens its page in the web view with the session cookie,
 * and the buttons its rights allow (a group's plain member's fewer); the discussion button opens
 * the file's discussion. A chat's file message opens the same preview of its file, for the one it
 * was sent to too, whose copy of it lands in his own documents.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void fileOpensInTheWebViewWithItsButtons() throws Exception {
        Session session = signIn();
        GroupInfo group = myDocuments();
        upload(group, 0, "agenda.txt", "agenda of the day");
        FileBrowserActivity browser = browse(group, 0);
        tapRow((ListView) browser.findViewById(R.id.doc_fragment_list), "agenda.txt");
        ShadowActivity.IntentForResult open = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(14, open.requestCode);

        WebFileActivity preview = Robolectric.buildActivity(WebFileActivity.class, open.intent).setup().get();
        WebView web = (WebView) preview.findViewById(cn.norvavio.work.base.R.id.web_app_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/view/p/" + named(files(group, 0), "agenda.txt").getFileid()));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("wps_sid=" + session.token));
        AppMarketTestApp.waitFor(() -> preview.findViewById(R.id.cloud_more_button).getVisibility() == View.VISIBLE);
        assertEquals("agenda.txt", ((TextView) preview.findViewById(cn.norvavio.work.base.R.id.web_app_title)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.cloud_web_edit_btn).getVisibility());

        tap(preview.findViewById(R.id.cloud_web_talk_btn));
        Intent talk = AppMarketTestApp.started(CloudTalkActivity.class);
        assertTrue(talk.hasExtra(CloudTalkActivity.EXTRA_FILE_INFO));
    }

    @Test
    public void groupMemberSeesTheActionsGated() throws Exception {
        signIn();
        String chat = chatGroup("Design review", "1002");
        GroupInfo group = ((GetGroupByContactResult) CloudClient.getApiClient()
                .execute(new GetGroupByContactRequest(Long.parseLong(chat)), null).get()).getGroupInfo();
        upload(group, 0, "spec.txt", "the spec");

        signIn("bob", "bob123");
        FileBrowserActivity browser = browse(group, 0);
        tapRow((ListView) browser.findViewById(R.id.doc_fragment_list), "spec.txt");
        WebFileActivity preview = Robolectric.buildActivity(WebFileActivity.class,
                shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
        AppMarketTestApp.waitFor(() -> preview.findViewById(R.id.cloud_more_button).getVisibility() == View.VISIBLE);
        // a member reads the file and talks about it, and does not edit it
        assertEquals(View.VISIBLE, preview.findViewById(R.id.cloud_web_talk_btn).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.cloud_web_edit_btn).getVisibility());
    }

    @Test
    public void chatFileMessageOpensItsFilesPreview() throws Exception {
        signIn();
        FileInfo file = upload(myDocuments(), 0, "memo.txt", "the memo");
        // as a file message's row in a chat opens it (CloudFileMessageProvider)
        CloudFileUtils2.checkAndOpenFile(file.getFname(), String.valueOf(file.getFileid()), String.valueOf(file.getGroupid()),
                null, Robolectric.buildActivity(FragmentActivity.class).setup().get(), false);
        Intent open = AppMarketTestApp.started(WebFileActivity.class);
        assertEquals(String.valueOf(file.getFileid()), open.getStringExtra("INTENT_FILEID"));
        assertEquals(String.valueOf(file.getGroupid()), open.getStringExtra("INTENT_GROUPID"));
    }

    @Test
    public void fileSentInAPrivateChatCopiesIntoTheReceiversDocuments() throws Exception {
        signIn();
        FileInfo file = upload(myDocuments(), 0, "handout.txt", "the minutes");
        // as the chat tells the cloud once alice's file message to bob is sent (CloudFileSender)
        CloudGroupManager.getInstance().addUsersToGroup(String.valueOf(file.getGroupid()), String.valueOf(file.getFileid()), new String[]{"1002"});

        signIn("bob", "bob123");
        // an earlier test's loading dialog, whose delayed dismiss never ran, would swallow the tap
        LoadingDialog.dismiss(null);
        CloudFileUtils2.checkAndOpenFile(file.getFname(), String.valueOf(file.getFileid()), String.valueOf(file.getGroupid()),
                null, Robolectric.buildActivity(FragmentActivity.class).setup().get(), false);
        WebFileActivity preview = Robolectric.buildActivity(WebFileActivity.class, AppMarketTestApp.started(WebFileActivity.class)).setup().get();
        AppMarketTestApp.waitFor(() -> preview.findViewById(R.id.cloud_more_button).getVisibility() == View.VISIBLE);
        Field field = WebFileActivity.class.getDeclaredField("moreMenu");
        field.setAccessible(true);
        Menu more = ((PopupMenu) field.get(preview)).getMenu();
        // bob copies the file and does not delete it
        assertFalse(more.findItem(R.id.cloud_menu_delete).isVisible());
        more.performIdentifierAction(R.id.cloud_menu_copy, 0);
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(CloudFileActivity.class.getName(), pick.intent.getComponent().getClassName());

        // the picker's answer for the root of a group (FolderBrowseFragment.returnSelectedFile)
        GroupInfo mine = myDocuments();
        FileInfo root = new FileInfo();
        root.setGroupid(mine.getId());
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("SelectFileParcel", root));
        AppMarketTestApp.waitFor(() -> named(files(mine, 0), "handout.txt") != null);
    }
}
