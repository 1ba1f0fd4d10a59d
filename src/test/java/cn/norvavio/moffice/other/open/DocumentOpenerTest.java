package cn.norvavio.moffice.other.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.norvavio.moffice.other.OfficeApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a document: the editor activity the code names gets the file; the editors are not in
 * this tree, so the started intent is the result.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentOpenerTest {
    private OfficeApplication office;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Field instance = OfficeApplication.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        office = OfficeApplication.getInstance(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The editor's dex is loaded on a worker thread before the start is posted back. */
    private Intent awaitStart() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void spreadsheetOpensInTheSpreadsheetEditor() throws Exception {
        File sheet = new File(office.getStorage().getDocumentsDir(), "budget.xlsx");
        new FileOutputStream(sheet).close();

        assertTrue(DocumentOpener.openDocument(activity, sheet.getPath(), true, null, false));

        Intent started = awaitStart();
        assertEquals("cn.norvavio.moffice.spreadsheet.multiactivity.Spreadsheet1", started.getComponent().getClassName());
        assertEquals(sheet.getPath(), started.getStringExtra("FILEPATH"));
        assertEquals(sheet.getPath(), started.getStringExtra("cn.norvavio.moffice.spreadsheet.ActionValue"));
        assertTrue(started.getBooleanExtra("FLAG_FROMDOCUMENTMANAGER", false));
    }
}
