package cn.norvavio.cloud;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.cloud.activity.CloudTalkActivity;
import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.activity.WebFileActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.data.Session;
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

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Preview: a file tapped in the browser opens its page in the web view with the session cookie,
 * and the buttons its rights allow (a group's plain member's fewer); the discussion button opens
 * the file's discussion. A chat's file message opens the same preview of its file.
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
}
