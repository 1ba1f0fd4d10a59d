package cn.norvavio.moffice.other.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.norvavio.moffice.OfficeTestApp;
import cn.norvavio.moffice.main.local.home.header.HeaderPluginHolder;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.common.ServerParamsLoader;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Discover page, switched on and addressed by the server params: the home header's refresh
 * fetches the Discover push, its "find" entry opens the push page, which loads the Discover list.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Test
    public void headerFetchesThePushAndItsEntryOpensDiscover() throws Exception {
        OfficeTestApp.signIn("bob", "bob123");
        for (Class<?> c : new Class<?>[]{OfficeApplication.class, FindTipsManager.class}) {
            Field instance = c.getDeclaredField(c == OfficeApplication.class ? "sInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        OfficeApplication.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(ServerParamsLoader.load());
        assertTrue(FindServerParams.isEnabled());

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderPluginHolder header = new HeaderPluginHolder(home);
        header.registerListeners();
        PushBean push = null;
        for (int i = 0; i < 200 && push == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            push = FindTipsManager.getInstance(home).getStore().getSavedPush();
        }
        assertNotNull(push);
        assertEquals("New this week", push.remark.headline);

        header.getRootView().findViewById(R.id.find_new_layout).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(PushTipsActivity.class.getName(), page.getComponent().getClassName());
        Activity discover = Robolectric.buildActivity(PushTipsActivity.class, page).setup().get();
        WebView web = (WebView) discover.findViewById(R.id.public_questions_content);
        String base = FindServerParams.getListUrl();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(base + "?"));
    }
}
