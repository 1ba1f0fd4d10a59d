package cn.norvavio.moffice.main.local.filebrowser;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.AllDocsFileBrowser;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.BaseFileBrowser;
import cn.norvavio.moffice.main.local.filebrowser.home.AllDocFragment;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The documents of one type: listed, searched, sorted, and one deleted from its document sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class AllDocumentsTest {
    private File docs;
    private AllDocumentActivity activity;
    private AllDocFragment page;

    /** The PDF documents page over "My documents" with a DOCX and two PDFs (budget.pdf older). */
    private void openPdfDocuments() throws Exception {
        docs = MainTestSupport.officeWithDocuments("plan.docx", "budget.pdf", "report.pdf");
        Intent pdf = new Intent().putExtra("ACTIVITY_ALLDOC_FILE_TYPE", 6);
        activity = Robolectric.buildActivity(AllDocumentActivity.class, pdf).setup().get();
        MainTestSupport.settle();
        page = (AllDocFragment) MainTestSupport.page(activity);
    }

    @Test
    public void listsDocumentsOfType() throws Exception {
        openPdfDocuments();
        assertEquals(Arrays.asList("budget.pdf", "report.pdf"), MainTestSupport.names(page.getFileListView()));
    }

    @Test
    public void sortsByTimeAndName() throws Exception {
        openPdfDocuments();
        sortBy(R.id.sortby_time_layout);
        assertEquals(Arrays.asList("report.pdf", "budget.pdf"), MainTestSupport.names(page.getFileListView()));
        sortBy(R.id.sortby_name_layout);
        assertEquals(Arrays.asList("budget.pdf", "report.pdf"), MainTestSupport.names(page.getFileListView()));
    }

    @Test
    public void searchesByName() throws Exception {
        openPdfDocuments();
        activity.findViewById(R.id.search).performClick();
        MainTestSupport.settle();
        page.getSearchInput().setText("bud");
        MainTestSupport.settle();
        assertEquals(Arrays.asList("budget.pdf"), MainTestSupport.names(page.getFileListView()));
        page.getSearchInput().setText("");
        MainTestSupport.settle();
        assertEquals(Arrays.asList("budget.pdf", "report.pdf"), MainTestSupport.names(page.getFileListView()));
    }

    @Test
    public void deletesFromDocumentSheet() throws Exception {
        openPdfDocuments();
        MainTestSupport.longPressRow(page.getFileListView(), "report.pdf");
        MainTestSupport.settle();
        ListView operations = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.operations_view);
        for (int i = 0; i < operations.getAdapter().getCount(); i++) {
            View row = operations.getAdapter().getView(i, null, operations);
            if ("Delete".contentEquals(((TextView) row.findViewById(R.id.operation_item_label)).getText())) {
                operations.performItemClick(row, i, i);
            }
        }
        MainTestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        MainTestSupport.settle();
        assertFalse(new File(docs, "report.pdf").exists());
        assertEquals(Arrays.asList("budget.pdf"), MainTestSupport.names(page.getFileListView()));
    }

    @Test
    public void padPageSetsItsListeners() throws Exception {
        // The pad generation's all-documents page sets its listeners first when it builds its view.
        Method initListeners = BaseFileBrowser.class.getDeclaredMethod("initListeners");
        initListeners.setAccessible(true);
        initListeners.invoke(new AllDocsFileBrowser(Robolectric.buildActivity(AllDocumentActivity.class).get()));
    }

    private void sortBy(int choice) throws Exception {
        activity.findViewById(R.id.more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.sort_file).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        MainTestSupport.settle();
    }
}
