package cn.norvavio.moffice.main.local.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import cn.norvavio.moffice.OfficeTestApp;
import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.local.home.newui.theme.ThemePageActivity;
import cn.norvavio.moffice.main.local.home.newui.theme.bean.ThemeItem;
import cn.norvavio.moffice.main.local.home.newui.theme.newtheme.BubbleView;
import cn.norvavio.moffice.main.local.home.newui.theme.newtheme.NewThemeShopFragment;
import cn.norvavio.moffice.main.local.home.newui.theme.title.ThemeTitleLinearLayout;
import cn.norvavio.moffice.main.local.home.theme.HomeTheme;
import cn.norvavio.moffice.main.local.home.theme.ImageTheme;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.common.ServerParamsLoader;
import cn.norvavio.moffice.res.R;
import cn.norvavio.stub.backend.BackendServer;
import cn.norvavio.stub.backend.Seed;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The theme bubble that the server pushes beside the new-document button opens the theme screen;
 * a colour chosen there becomes the theme of the home title bar, and so does a picture theme that
 * the theme push server lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSwitchTest {
    @Test
    public void switchTheme() throws Exception {
        OfficeTestApp.signIn("bob", "bob123");
        MainTestSupport.officeWithDocuments();
        assertTrue(ServerParamsLoader.load());
        HomeTheme blue = HomeTheme.createBlue();
        assertNotEquals(blue, ThemeManager.getCurrentTheme());

        // The first opening of the button's menu fetches the bubble's picture, the next shows it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MainTestSupport.settle();
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.floating_action_button).performClick();
            MainTestSupport.settle();
        }
        BubbleView bubble = MainTestSupport.find(home.getWindow().getDecorView(), BubbleView.class);
        assertNotNull(bubble);
        bubble.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemePageActivity.class.getName(), next.getComponent().getClassName());

        ThemePageActivity themes = Robolectric.buildActivity(ThemePageActivity.class, next).setup().get();
        MainTestSupport.settle();
        GridView grid = (GridView) themes.findViewById(R.id.gridview);
        // The colours in the order the theme manager lists them: red, blue, purple, green.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        MainTestSupport.settle();
        assertEquals(blue, ThemeManager.getCurrentTheme());

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MainTestSupport.settle();
        View titleBar = home.findViewById(R.id.phone_home_activity_titlebar);
        assertEquals(home.getResources().getColor(blue.getColorRes()),
                ((ColorDrawable) titleBar.getBackground()).getColor());
    }

    @Test
    public void imageThemeFromThePushServer() throws Exception {
        OfficeTestApp.signIn("bob", "bob123");
        MainTestSupport.officeWithDocuments();
        // The push server is the one the build's setting names (this machine, the start's port).
        Uri push = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.push_server_url_en));
        BackendServer server = new BackendServer(push.getPort()).start();
        try {
            ThemePageActivity themes = Robolectric.buildActivity(ThemePageActivity.class).setup().get();
            MainTestSupport.settle();
            GridView grid = (GridView) themes.findViewById(R.id.gridview);
            // The four colours, then the seed's picture themes.
            assertEquals(6, grid.getAdapter().getCount());
            assertEquals("Sunrise", ((PushBean) ((ThemeItem) grid.getAdapter().getItem(4)).getData()).name);

            grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
            MainTestSupport.settle();
            ImageTheme theme = (ImageTheme) ThemeManager.getCurrentTheme();
            assertEquals("Sunrise", theme.getThemeName());
            assertNotNull(theme.getBitmap());

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            MainTestSupport.settle();
            // The home title bar draws the theme's picture.
            Field image = ThemeTitleLinearLayout.class.getDeclaredField("imageDrawable");
            image.setAccessible(true);
            assertSame(theme.getBitmap(), ((BitmapDrawable) image.get(home.findViewById(R.id.phone_home_activity_titlebar))).getBitmap());
        } finally {
            server.stop();
        }
    }

    @Test
    public void newerPictureThemeReplacesTheListedOne() throws Exception {
        OfficeTestApp.signIn("bob", "bob123");
        MainTestSupport.officeWithDocuments();
        Uri push = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.push_server_url_en));
        BackendServer server = new BackendServer(push.getPort()).start();
        JsonObject sunrise = Seed.get().officeThemes.get(0);
        try {
            Robolectric.buildActivity(ThemePageActivity.class).setup();
            MainTestSupport.settle();
            // The push server then lists a new version of Sunrise, in another colour.
            sunrise.addProperty("version", 3);
            sunrise.addProperty("color", "#3F51B5");
            ThemePageActivity themes = Robolectric.buildActivity(ThemePageActivity.class).setup().get();
            MainTestSupport.settle();
            GridView grid = (GridView) themes.findViewById(R.id.gridview);
            assertEquals(3, ((PushBean) ((ThemeItem) grid.getAdapter().getItem(4)).getData()).version);
            grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
            MainTestSupport.settle();
            assertEquals("Sunrise", ((ImageTheme) ThemeManager.getCurrentTheme()).getThemeName());
        } finally {
            sunrise.addProperty("version", 1);
            sunrise.addProperty("color", "#FF9800");
            server.stop();
        }
    }

    @Test
    public void myThemesOpensTheLocalThemePage() throws Exception {
        OfficeTestApp.signIn("bob", "bob123");
        MainTestSupport.officeWithDocuments();
        // The theme shop's params: switched on, with the shop's page.
        ServerParamsUtil.Params params = new ServerParamsUtil.Params();
        params.funcName = "newthemeshop";
        params.status = "on";
        params.extras = new ArrayList<ServerParamsUtil.Extras>();
        String[][] extras = {{"newthemeswitch", "on"}, {"newthemeurl", "http://127.0.0.1/office/theme-shop"}};
        for (String[] pair : extras) {
            ServerParamsUtil.Extras e = new ServerParamsUtil.Extras();
            e.key = pair[0];
            e.value = pair[1];
            params.extras.add(e);
        }
        PersistentsMgr.getDefault().putObject("ServerData", params.funcName, params);

        ThemePageActivity themes = Robolectric.buildActivity(ThemePageActivity.class).setup().get();
        MainTestSupport.settle();
        new NewThemeShopFragment(themes).createView();
        // The title bar's "my themes" opens the themes on the device in a dialog.
        themes.findViewById(R.id.titlebar_second_text).performClick();
        MainTestSupport.settle();
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.new_theme_webview);
        assertEquals("file:///android_asset/theme/html/view/index.html", shadowOf(page).getLastLoadedUrl());
    }
}
