package cn.norvavio.work.appmarket.applist;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.bulletin.BulletinListActivity;
import cn.norvavio.work.base.webview.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;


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

    /** In the editing mode (a long press), deleting two company apps one after the other takes both off the list. */
    @Test
    public void deletingTwoCompanyAppsTakesBothOffTheList() throws Exception {
        AppMarketTestApp.signIn("carol", "carol123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AppListFragment()).commitNow();
        View root = host.getWindow().getDecorView();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(root, "Meetings") != null);

        icon(AppMarketTestApp.find(root, "Bulletins")).performLongClick();
        AppMarketTestApp.waitFor(() -> delete(root, "Expenses").isShown());
        RecyclerView.Adapter<?> adapter = ((RecyclerView) AppMarketTestApp.row(delete(root, "Meetings")).getParent()).getAdapter();
        int count = adapter.getItemCount();
        // the second tap comes before the list is laid out again
        delete(root, "Expenses").performClick();
        delete(root, "Meetings").performClick();
        assertEquals(count - 2, adapter.getItemCount());
    }

    /** The delete button on the row of the app with this name. */
    private static View delete(View root, String name) {
        return AppMarketTestApp.row(AppMarketTestApp.find(root, name))
                .findViewById(cn.norvavio.work.appmarket.R.id.app_list_item_msg_delete_img);
    }

    /** The icon above an app's name takes the taps. */
    private static View icon(View name) {
        return ((View) name.getParent()).findViewById(cn.norvavio.work.appmarket.R.id.imageView);
    }
}
