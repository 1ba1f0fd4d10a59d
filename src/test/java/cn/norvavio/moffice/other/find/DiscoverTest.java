package cn.norvavio.moffice.other.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.norvavio.moffice.OfficeTestApp;
import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.main.local.home.HomeActivity;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.constants.CommonConstants;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Discover page, switched on and addressed by the server params: the office home's header
 * fetches the Discover push, its "find" entry opens the push page, which loads the Discover list.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Test
    public void homeFetchesThePushAndItsEntryOpensDiscover() throws Exception {
        OfficeTestApp.signIn("bob", "bob123");
        MainTestSupport.officeWithDocuments();
        Field instance = FindTipsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The server params arrive in the background; the home's header then fetches the push.
        PushBean push = null;
        for (int i = 0; i < 200 && push == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            push = FindTipsManager.getInstance(home).getStore().getSavedPush();
        }
        assertNotNull(push);
        assertEquals("New this week", push.remark.headline);

        home.findViewById(R.id.find_new_layout).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(PushTipsActivity.class.getName(), page.getComponent().getClassName());
        Activity discover = Robolectric.buildActivity(PushTipsActivity.class, page).setup().get();
        WebView web = (WebView) discover.findViewById(R.id.public_questions_content);
        String base = FindServerParams.getListUrl();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(base + "?"));
    }

    @Test
    public void loadedPageHidesTheSpinnerAndBackReturnsToTheList() throws Exception {
        MainTestSupport.officeWithDocuments();
        Field instance = FindTipsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FindWebView.reset();
        String list = "http://127.0.0.1/office/find";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushTipsActivity.class)
                .putExtra(CommonConstants.loadUrlKey, list);
        Activity discover = Robolectric.buildActivity(PushTipsActivity.class, intent).setup().get();
        WebView web = (WebView) discover.findViewById(R.id.public_questions_content);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, list, null);
        client.onPageFinished(web, list);
        assertEquals(View.GONE, discover.findViewById(R.id.public_frequent_circle_progressBar).getVisibility());

        // The user follows a link of the list, which the page opens itself, then presses back.
        shadowOf(web).pushEntryToHistory(list);
        shadowOf(web).pushEntryToHistory(list + "/1");
        discover.onBackPressed();
        assertFalse(discover.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
