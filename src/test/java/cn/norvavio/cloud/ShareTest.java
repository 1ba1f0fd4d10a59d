package cn.norvavio.cloud;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.helper.ShareHelper;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share link from the file menu: the file's link is made on the server and its address goes to
 * the app picked in the share sheet; the address opens the file's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void linkGoesToThePickedApp() throws Exception {
        signIn();
        GroupInfo group = myDocuments();
        upload(group, 0, "plan.txt", "the plan of the year");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(ShareHelper.createShareIntent("", RuntimeEnvironment.getApplication()), mail);
        FileBrowserActivity browser = browse(group, 0);
        ListView list = (ListView) browser.findViewById(R.id.doc_fragment_list);

        tap(row(list, "plan.txt").findViewById(R.id.file_item_right_container));
        menuOption(browser, "FolderBrowseFragment", R.id.cloud_dialog_share);
        AppMarketTestApp.waitFor(() -> dialog() instanceof cn.norvavio.cloud.widget.ShareDialog && dialog().isShowing());
        RecyclerView targets = (RecyclerView) dialog().findViewById(R.id.CloudRecyclerView);
        targets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        targets.layout(0, 0, 1080, targets.getMeasuredHeight());
        tap(targets.getChildAt(0).findViewById(R.id.cloud_share_icon));

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith(CompanySettingsUtils.getInstance().getShareOriginalUrl() + "/view/l/"));
        try (InputStream page = new URL(link).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("the plan of the year"));
        }
    }
}
