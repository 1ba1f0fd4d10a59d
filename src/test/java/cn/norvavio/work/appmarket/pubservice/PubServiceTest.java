package cn.norvavio.work.appmarket.pubservice;

import android.view.View;

import cn.norvavio.work.appmarket.AppMarketTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PubServiceTest {

    /** The company's public service accounts are listed, and one can be followed. */
    @Test
    public void listsAndFollowsPublicServices() throws Exception {
        AppMarketTestApp.signIn("bob", "bob123");
        ActivityController<PubServiceActivity> list = Robolectric.buildActivity(PubServiceActivity.class).setup();
        View root = list.get().getWindow().getDecorView();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(root, "Engineering News") != null
                && AppMarketTestApp.find(root, "Follow") != null);
        AppMarketTestApp.find(root, "Follow").performClick();
        AppMarketTestApp.waitFor(() -> "Done".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
