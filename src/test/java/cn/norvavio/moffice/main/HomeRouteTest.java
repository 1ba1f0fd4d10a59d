package cn.norvavio.moffice.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.norvavio.moffice.main.local.filebrowser.AllDocumentActivity;
import cn.norvavio.moffice.main.local.home.HomeActivity;
import cn.norvavio.moffice.main.open.phone.OpenActivity;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start command's screen routes to the office home, which shows and opens what Open returns. */
@RunWith(RobolectricTestRunner.class)
public class HomeRouteTest {
    @Test
    public void routerOpensHome() throws Exception {
        File docs = MainTestSupport.officeWithDocuments("plan.docx");
        Activity router = Robolectric.buildActivity(StartRouterActivity.class).setup().get();
        assertTrue(router.isFinishing());
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        MainTestSupport.settle();
        assertFalse(home.isFinishing());
        View root = home.getWindow().getDecorView();
        assertNotNull(MainTestSupport.findText(root, "Documents"));
        assertNotNull(home.findViewById(R.id.floating_action_button));

        // The recents header's "Open" entry leads to the open screen.
        home.findViewById(R.id.open_document_layout).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), open.getComponent().getClassName());
        // A document chosen there comes back to the home, which opens it in its editor.
        String plan = new File(docs, "plan.docx").getPath();
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("SelectFileActivity", plan));
        MainTestSupport.settle();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals("cn.norvavio.moffice.writer.multiactivity.Writer1", editor.getComponent().getClassName());
        assertEquals(plan, editor.getStringExtra("FILEPATH"));

        // The title bar's search opens the all-documents search.
        home.findViewById(R.id.image_search).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(AllDocumentActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false));

        // The "more" menu.
        home.findViewById(R.id.image_more).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // A request that reaches the running home (the router starts it single-top) is served.
        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class).setup();
        running.newIntent(new Intent().putExtra("key_request", "request_open"));
        Intent request = shadowOf(running.get()).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), request.getComponent().getClassName());
    }
}
