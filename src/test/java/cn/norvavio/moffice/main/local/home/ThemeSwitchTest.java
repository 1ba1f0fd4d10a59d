package cn.norvavio.moffice.main.local.home;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.main.local.home.newui.theme.ThemePageActivity;
import cn.norvavio.moffice.main.local.home.theme.HomeTheme;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Choosing a colour on the theme screen becomes the theme of the home title bar. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSwitchTest {
    @Test
    public void switchTheme() throws Exception {
        MainTestSupport.officeWithDocuments();
        HomeTheme blue = HomeTheme.createBlue();
        assertNotEquals(blue, ThemeManager.getCurrentTheme());

        ThemePageActivity themes = Robolectric.buildActivity(ThemePageActivity.class).setup().get();
        MainTestSupport.settle();
        GridView grid = (GridView) themes.findViewById(R.id.gridview);
        // The colours in the order the theme manager lists them: red, blue, purple, green.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        MainTestSupport.settle();
        assertEquals(blue, ThemeManager.getCurrentTheme());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MainTestSupport.settle();
        View titleBar = home.findViewById(R.id.phone_home_activity_titlebar);
        assertEquals(home.getResources().getColor(blue.getColorRes()),
                ((ColorDrawable) titleBar.getBackground()).getColor());
    }
}
