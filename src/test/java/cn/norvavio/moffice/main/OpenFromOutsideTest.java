package cn.norvavio.moffice.main;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import cn.norvavio.moffice.other.openfile.OpenFileCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file another app asks the office to view reaches the launch check through its manifest filter
 * and is handed to its editor (the editors are not in this tree: the started intent is the
 * result); a missing file gets its message; a launch without a file goes to the office home.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFromOutsideTest {
    @Test
    public void viewIntentHandsFileToEditor() throws Exception {
        File sheet = new File(MainTestSupport.officeWithDocuments("budget.xlsx"), "budget.xlsx");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(sheet),
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(OpenFileCheck.class.getName(), handler.activityInfo.name);
        ActivityController<OpenFileCheck> screen = Robolectric.buildActivity(OpenFileCheck.class, view).setup();
        OpenFileCheck check = screen.get();

        // The editor's module is loaded on a worker thread before the start is posted back.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(check).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(sheet.getPath(), started.getStringExtra("FILEPATH"));
        MainTestSupport.settle();
        assertTrue(check.isFinishing());
        // The editor comes up over the screen, which closes the transition dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.pause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingFileShowsItsMessage() throws Exception {
        File gone = new File(MainTestSupport.officeWithDocuments(), "gone.pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gone), "application/pdf");
        OpenFileCheck check = Robolectric.buildActivity(OpenFileCheck.class, view).setup().get();
        MainTestSupport.settle();
        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
        // Not handed to another viewer either (which would be this screen again).
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void newIntentOpensItsFile() throws Exception {
        File docs = MainTestSupport.officeWithDocuments("plan.docx");
        Intent gone = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(docs, "gone.pdf")), "application/pdf");
        ActivityController<OpenFileCheck> screen = Robolectric.buildActivity(OpenFileCheck.class, gone).setup();
        // Before the screen closes, another app asks it for a file that is there: that file opens.
        File plan = new File(docs, "plan.docx");
        screen.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(plan), "application/msword"));
        MainTestSupport.settle();
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(plan.getPath(), started.getStringExtra("FILEPATH"));
    }

    @Test
    public void sharedTextWithoutStreamOpensHome() throws Exception {
        MainTestSupport.officeWithDocuments();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        OpenFileCheck check = Robolectric.buildActivity(OpenFileCheck.class, share).setup().get();
        // Routed on a worker thread, then started on the main thread.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(check).getNextStartedActivity();
        }
        assertEquals(StartRouterActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void launchWithoutFileOpensHome() throws Exception {
        MainTestSupport.officeWithDocuments();
        OpenFileCheck check = Robolectric.buildActivity(OpenFileCheck.class, new Intent()).setup().get();
        Intent started = shadowOf(check).getNextStartedActivity();
        assertEquals(StartRouterActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(check.isFinishing());
    }
}
