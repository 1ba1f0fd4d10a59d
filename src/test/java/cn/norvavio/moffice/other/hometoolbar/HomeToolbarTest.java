package cn.norvavio.moffice.other.hometoolbar;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.moffice.OfficeTestApp;
import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.main.local.home.HomeActivity;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The office home's bottom toolbar, switched on and addressed by the server params that the
 * company's server hands out: its items come from the URL in them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeToolbarTest {

    @Test
    public void homeShowsTheServersToolbarItems() throws Exception {
        OfficeTestApp.signIn("bob", "bob123");
        MainTestSupport.officeWithDocuments();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The server params, then the toolbar's items, arrive in the background.
        ViewGroup items = null;
        for (int i = 0; i < 200 && (items == null || !items.isShown()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            items = (ViewGroup) home.findViewById(R.id.phone_home_toolbar_container);
        }

        assertNotNull(items);
        assertEquals(2, items.getChildCount());
        assertEquals("Documents", ((TextView) items.getChildAt(0).findViewById(R.id.phone_home_toolbar_item_text)).getText().toString());
        assertEquals("Discover", ((TextView) items.getChildAt(1).findViewById(R.id.phone_home_toolbar_item_text)).getText().toString());
    }
}
