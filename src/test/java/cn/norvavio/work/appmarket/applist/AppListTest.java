package cn.norvavio.work.appmarket.applist;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.bulletin.BulletinListActivity;
import cn.norvavio.work.base.webview.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    /** The app list holds the built-in apps and the web app the company adds for everyone; each opens its screen. */
    @Test
    public void listsBuiltInAndCompanyAppsAndOpensThem() throws Exception {
        AppMarketTestApp.signIn("carol", "carol123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AppListFragment()).commitNow();
        View root = host.getWindow().getDecorView();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(root, "Bulletins") != null
                && AppMarketTestApp.find(root, "Expenses") != null);

        icon(AppMarketTestApp.find(root, "Bulletins")).performClick();
        AppMarketTestApp.started(BulletinListActivity.class);

        Thread.sleep(1100);
        icon(AppMarketTestApp.find(root, "Expenses")).performClick();
        AppMarketTestApp.started(WebAppActivity.class);
    }

    /** The icon above an app's name takes the taps. */
    private static View icon(View name) {
        return ((View) name.getParent()).findViewById(cn.norvavio.work.appmarket.R.id.imageView);
    }
}
