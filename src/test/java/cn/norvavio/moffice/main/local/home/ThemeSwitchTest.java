package cn.norvavio.moffice.main.local.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import cn.norvavio.moffice.OfficeTestApp;
import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.main.local.home.newui.theme.ThemePageActivity;
import cn.norvavio.moffice.main.local.home.newui.theme.newtheme.BubbleView;
import cn.norvavio.moffice.main.local.home.theme.HomeTheme;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.other.common.ServerParamsLoader;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The theme bubble that the server pushes beside the new-document button opens the theme screen;
 * a colour chosen there becomes the theme of the home title bar.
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
}
