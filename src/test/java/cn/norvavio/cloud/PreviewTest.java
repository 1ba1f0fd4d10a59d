package cn.norvavio.cloud;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.cloud.activity.CloudTalkActivity;
import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.activity.WebFileActivity;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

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
 * and the buttons its rights allow; the discussion button opens the file's discussion.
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

        tap(preview.findViewById(R.id.cloud_web_talk_btn));
        Intent talk = AppMarketTestApp.started(CloudTalkActivity.class);
        assertTrue(talk.hasExtra(CloudTalkActivity.EXTRA_FILE_INFO));
    }
}
