package cn.norvavio.moffice.other.hometoolbar;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.norvavio.moffice.OfficeTestApp;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.common.ServerParamsLoader;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's bottom toolbar, switched on and addressed by the server params that the
 * company's server hands out: its items come from the URL in them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeToolbarTest {
    private PhoneHomeBottomToolbar toolbar;

    @Test
    public void toolbarShowsTheServersItems() throws Exception {
        OfficeTestApp.signIn("bob", "bob123");
        Field instance = OfficeApplication.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        OfficeApplication.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(ServerParamsLoader.load());
        assertTrue(PhoneHomeBottomToolbar.isToolbarEnabled());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        final List<Boolean> shown = new ArrayList<Boolean>();
        toolbar = new PhoneHomeBottomToolbar(activity, content, new PhoneHomeBottomToolbar.ToolbarCallback() {
            public void onRefresh() {
                toolbar.rebuildToolbar();
            }

            public void onVisibilityChanged(Boolean visible) {
                shown.add(visible);
            }
        });
        toolbar.init();
        for (int i = 0; i < 200 && !shown.contains(Boolean.TRUE); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ViewGroup items = (ViewGroup) content.findViewById(R.id.phone_home_toolbar_container);
        assertEquals(2, items.getChildCount());
        assertEquals("Documents", ((TextView) items.getChildAt(0).findViewById(R.id.phone_home_toolbar_item_text)).getText().toString());
        assertEquals("Discover", ((TextView) items.getChildAt(1).findViewById(R.id.phone_home_toolbar_item_text)).getText().toString());
    }
}
