package cn.norvavio.work.appmarket.pubservice;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.echat.ConversationActivity;
import cn.norvavio.work.echat.EchatTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PubServiceTest {

    /**
     * The company's public service accounts are listed, and one can be followed; View opens its
     * conversation under its name (as a service's: no person's online status).
     */
    @Test
    public void listsFollowsAndViewsPublicServices() throws Exception {
        EchatTestSupport.connect("bob", "bob123"); // signed in, the chat module started
        ActivityController<PubServiceActivity> list = Robolectric.buildActivity(PubServiceActivity.class).setup();
        View root = list.get().getWindow().getDecorView();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(root, "Engineering News") != null
                && AppMarketTestApp.find(root, "Follow") != null);
        AppMarketTestApp.find(root, "Follow").performClick();
        AppMarketTestApp.waitFor(() -> "Done".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        AppMarketTestApp.find(root, "View").performClick();
        // the chat module's launcher opens the private chat of the service's id (echat.MainActivity)
        Intent launch = AppMarketTestApp.started(cn.norvavio.work.echat.MainActivity.class);
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/private").buildUpon()
                .appendQueryParameter("targetId", launch.getStringExtra("emm_id"))
                .appendQueryParameter("title", launch.getStringExtra("emm_title")).build());
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        AppMarketTestApp.waitFor(() -> true);
        assertEquals("Norvavio Demo Co. News", ((TextView) conversation.findViewById(R.id.title)).getText().toString());
        assertFalse(conversation.findViewById(R.id.sub_title).isShown());
    }
}
