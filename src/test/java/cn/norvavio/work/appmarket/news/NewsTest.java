package cn.norvavio.work.appmarket.news;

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
public class NewsTest {

    /** The company news item is listed, and a tap opens it. */
    @Test
    public void newsItemIsListedAndOpens() throws Exception {
        AppMarketTestApp.signIn("alice", "alice123");
        ActivityController<NewsListActivity> list = Robolectric.buildActivity(NewsListActivity.class).setup();
        View root = list.get().getWindow().getDecorView();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(root, "Quarterly results") != null);
        ((View) AppMarketTestApp.find(root, "Quarterly results").getParent()).performClick();

        Intent opened = AppMarketTestApp.started(NewsDescActivity.class);
        NewsDescActivity desc = Robolectric.buildActivity(NewsDescActivity.class, opened).setup().get();
        assertEquals("Quarterly results", ((TextView) desc.findViewById(R.id.title)).getText().toString());
    }
}
