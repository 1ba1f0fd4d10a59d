package cn.norvavio.moffice.other.docsinfo;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.util.DateUtil;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The document sheet of a file in the common folders (the long press of the office lists): its
 * name, size and type, and whether it can be opened and sent to the desktop.
 */
@RunWith(RobolectricTestRunner.class)
public class DocsInfoSheetTest {

    @Test
    public void sheetShowsTheDocument() throws Exception {
        Field instance = OfficeApplication.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        OfficeApplication office = OfficeApplication.getInstance(RuntimeEnvironment.getApplication());
        File doc = new File(office.getStorage().getDocumentsDir(), "minutes.xlsx");
        FileOutputStream out = new FileOutputStream(doc);
        out.write(new byte[2048]);
        out.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocsItem item = DocsInfoActions.createDocsItem(DocsInfoUtil.FROM_SCFOLDER, doc.getPath());

        assertTrue(DocsInfoActions.isOpenable(item));
        assertTrue(DocsInfoActions.canShare(item));
        Dialog sheet = DocsInfoActions.showOperationDialog(activity, item, null);

        assertEquals("minutes", ((TextView) sheet.findViewById(R.id.public_docinfo_doc_title)).getText().toString());
        assertEquals("XLSX", ((TextView) sheet.findViewById(R.id.public_docinfo_doc_type)).getText().toString());
        assertEquals("2KB", ((TextView) sheet.findViewById(R.id.public_docinfo_doc_size)).getText().toString());

        assertNull(DocsInfoFactory.create(activity, DocsInfoActions.createDocsItem(DocsInfoUtil.FROM_SCFOLDER, " ")));

        // The sheet's first row, Rename, asks for the new name and renames the file.
        ListView operations = (ListView) sheet.findViewById(R.id.operations_view);
        operations.performItemClick(null, 0, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        MainTestSupport.find(rename.getWindow().getDecorView(), EditText.class).setText("budget.xlsx");
        MainTestSupport.clickText(rename.getWindow().getDecorView(), "OK");
        assertFalse(doc.exists());
        assertTrue(new File(doc.getParent(), "budget.xlsx").exists());
    }

    @Test
    public void roamingItemShowsItsOwnTime() throws Exception {
        OfficeApplication.getInstance(RuntimeEnvironment.getApplication());
        long modified = 1700000000000L;
        DocsItem item = new DocsItem.Builder(DocsInfoUtil.FROM_ROAMING).setPath("/cloud/plan.docx")
                .setTime(modified).build();

        DocsInfo info = DocsInfoFactory.create(RuntimeEnvironment.getApplication(), item);
        assertEquals(DateUtil.formatForLanguage(new Date(modified), Define.uiLanguage), info.modifiedText);
    }
}
