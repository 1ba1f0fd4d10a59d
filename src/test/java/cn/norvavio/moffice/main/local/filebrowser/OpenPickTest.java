package cn.norvavio.moffice.main.local.filebrowser;

import android.app.Activity;
import android.content.Intent;

import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.main.open.phone.OpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a file through the open screen hands its path to the caller. */
@RunWith(RobolectricTestRunner.class)
public class OpenPickTest {
    @Test
    public void pickedFileReachesCaller() throws Exception {
        File docs = MainTestSupport.officeWithDocuments("plan.docx");
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        MainTestSupport.settle();

        // "My documents" opens the folder browser for a result.
        MainTestSupport.clickText(open.getWindow().getDecorView(), "My documents");
        MainTestSupport.settle();
        ShadowActivity.IntentForResult browse = shadowOf(open).getNextStartedActivityForResult();
        assertEquals(BrowserFoldersActivity.class.getName(), browse.intent.getComponent().getClassName());

        BrowserFoldersActivity browser = Robolectric.buildActivity(BrowserFoldersActivity.class, browse.intent).setup().get();
        MainTestSupport.settle();
        assertTrue(MainTestSupport.names(browser.getPage().getFileListView()).contains("plan.docx"));
        MainTestSupport.clickRow(browser.getPage().getFileListView(), "plan.docx");
        MainTestSupport.settle();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        Intent picked = shadowOf(browser).getResultIntent();

        // The open screen passes the path on to its own caller and closes.
        shadowOf(open).receiveResult(browse.intent, Activity.RESULT_OK, picked);
        assertTrue(open.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        assertEquals(new File(docs, "plan.docx").getPath(),
                shadowOf(open).getResultIntent().getStringExtra("SelectFileActivity"));
    }
}
