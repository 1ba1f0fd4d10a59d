package cn.norvavio.cloud;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.activity.WebVerifyActivity;
import cn.norvavio.cloud.widget.ShareDialog;
import cn.norvavio.stub.backend.Seed;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the company's real-name check on, sharing waits for the check: the first try asks to verify
 * and opens the real-name page; once the page has verified the user and reported done, sharing goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    @After
    public void checkOff() {
        Seed.get().company.verifyRealName = false;
    }

    @Test
    public void shareWaitsForTheRealNamePage() throws Exception {
        Seed.get().company.verifyRealName = true;
        signIn();
        GroupInfo group = myDocuments();
        upload(group, 0, "id.txt", "who am I");
        FileBrowserActivity browser = browse(group, 0);
        ListView list = (ListView) browser.findViewById(R.id.doc_fragment_list);

        tap(row(list, "id.txt").findViewById(R.id.file_item_right_container));
        menuOption(browser, "FolderBrowseFragment", R.id.cloud_dialog_share);
        AppMarketTestApp.waitFor(() -> dialog() instanceof CustomDialog && dialog().isShowing());
        tap(dialog().findViewById(R.id.dialog_button_positive));
        Intent open = AppMarketTestApp.started(WebVerifyActivity.class);
        WebVerifyActivity page = Robolectric.buildActivity(WebVerifyActivity.class, open).setup().get();
        WebView web = (WebView) page.findViewById(cn.norvavio.work.base.R.id.web_app_webview);
        String url = shadowOf(web).getLastLoadedUrl();

        // the page's form, sent with the cookie the page has, then its done button
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
        form.setRequestMethod("POST");
        form.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        assertEquals(200, form.getResponseCode());
        ((WebVerifyActivity.VerifyInterface) shadowOf(web).getJavascriptInterface("qing")).identityFinish();
        assertTrue(page.isFinishing());

        tap(row(list, "id.txt").findViewById(R.id.file_item_right_container));
        menuOption(browser, "FolderBrowseFragment", R.id.cloud_dialog_share);
        AppMarketTestApp.waitFor(() -> dialog() instanceof ShareDialog && dialog().isShowing());
    }
}
