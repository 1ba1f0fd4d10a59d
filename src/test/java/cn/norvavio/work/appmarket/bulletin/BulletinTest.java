package cn.norvavio.work.appmarket.bulletin;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BulletinTest {

    /** The company's bulletin is listed, and a tap opens it. */
    @Test
    public void bulletinIsListedAndOpens() throws Exception {
        AppMarketTestApp.signIn("alice", "alice123");
        ActivityController<BulletinListActivity> list = Robolectric.buildActivity(BulletinListActivity.class).setup();
        View root = list.get().getWindow().getDecorView();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(root, "Office move") != null);
        ((View) AppMarketTestApp.find(root, "Office move").getParent()).performClick();

        Intent opened = AppMarketTestApp.started(BulletinDescActivity.class);
        BulletinDescActivity desc = Robolectric.buildActivity(BulletinDescActivity.class, opened).setup().get();
        assertEquals("Office move", ((TextView) desc.findViewById(R.id.title)).getText().toString());
    }
}
