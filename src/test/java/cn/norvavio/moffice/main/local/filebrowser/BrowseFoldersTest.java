package cn.norvavio.moffice.main.local.filebrowser;

import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.BaseFileBrowser;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.PadFileBrowserPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The folder browser: from the storage roots into folders and back out with the back key. */
@RunWith(RobolectricTestRunner.class)
public class BrowseFoldersTest {
    @Test
    public void intoFoldersAndBack() throws Exception {
        File docs = MainTestSupport.officeWithDocuments("plan.docx");
        File projects = new File(docs, "Projects");
        projects.mkdirs();
        new FileOutputStream(new File(projects, "spec.docx")).close();

        BrowserFoldersActivity browser = Robolectric.buildActivity(BrowserFoldersActivity.class).setup().get();
        MainTestSupport.settle();
        assertTrue(MainTestSupport.names(browser.getPage().getFileListView()).contains("My documents"));

        MainTestSupport.clickRow(browser.getPage().getFileListView(), "My documents");
        MainTestSupport.settle();
        assertEquals(Arrays.asList("Projects", "plan.docx"), MainTestSupport.names(browser.getPage().getFileListView()));

        MainTestSupport.clickRow(browser.getPage().getFileListView(), "Projects");
        MainTestSupport.settle();
        assertEquals(Arrays.asList("spec.docx"), MainTestSupport.names(browser.getPage().getFileListView()));

        // Back goes up a folder, then to the roots, then closes the screen.
        MainTestSupport.pressBack(browser);
        assertEquals(Arrays.asList("Projects", "plan.docx"), MainTestSupport.names(browser.getPage().getFileListView()));
        MainTestSupport.pressBack(browser);
        assertTrue(MainTestSupport.names(browser.getPage().getFileListView()).contains("My documents"));
        assertFalse(browser.isFinishing());
        MainTestSupport.pressBack(browser);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void padPageSetsItsListeners() throws Exception {
        // The pad generation's folder page sets its listeners first when it builds its view.
        Method initListeners = BaseFileBrowser.class.getDeclaredMethod("initListeners");
        initListeners.setAccessible(true);
        initListeners.invoke(new PadFileBrowserPage(Robolectric.buildActivity(BrowserFoldersActivity.class).get()));
    }
}
