package cn.norvavio.moffice.main.local.filebrowser;

import android.view.View;
import android.widget.ListView;

import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.main.local.filebrowser.recent.RecentFolderManager;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A folder a file was picked from becomes a recent folder at the browser's roots; its pin puts it
 * before the other recent folders.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentFolderPinTest {
    @Test
    public void pinRecentFolder() throws Exception {
        File docs = MainTestSupport.officeWithDocuments();
        File projects = new File(docs, "Projects");
        projects.mkdirs();
        new FileOutputStream(new File(projects, "spec.docx")).close();
        File archive = new File(docs, "Archive");
        archive.mkdirs();

        // Picking spec.docx records Projects as a recent folder.
        BrowserFoldersActivity pick = Robolectric.buildActivity(BrowserFoldersActivity.class).setup().get();
        MainTestSupport.settle();
        MainTestSupport.clickRow(pick.getPage().getFileListView(), "My documents");
        MainTestSupport.settle();
        MainTestSupport.clickRow(pick.getPage().getFileListView(), "Projects");
        MainTestSupport.settle();
        MainTestSupport.clickRow(pick.getPage().getFileListView(), "spec.docx");
        MainTestSupport.settle();
        assertTrue(pick.isFinishing());
        Thread.sleep(20);
        // Archive is the newer recent folder.
        RecentFolderManager.getInstance().addRecent(archive.getPath());

        List<String> names = rootNames();
        assertTrue(names.indexOf("Archive") < names.indexOf("Projects"));

        // The pin of Projects.
        BrowserFoldersActivity browser = Robolectric.buildActivity(BrowserFoldersActivity.class).setup().get();
        MainTestSupport.settle();
        ListView list = browser.getPage().getFileListView().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Projects".equals(((FileItem) list.getAdapter().getItem(i)).getName())) {
                View pin = list.getAdapter().getView(i, null, list).findViewById(R.id.fb_thumbtack_checkbox);
                assertEquals(View.VISIBLE, pin.getVisibility());
                pin.performClick();
            }
        }
        MainTestSupport.settle();

        names = rootNames();
        assertTrue(names.indexOf("Projects") < names.indexOf("Archive"));
        assertEquals(1, RecentFolderManager.getInstance().findEntry(projects.getPath() + File.separator).pathType);
    }

    private static List<String> rootNames() throws Exception {
        BrowserFoldersActivity browser = Robolectric.buildActivity(BrowserFoldersActivity.class).setup().get();
        MainTestSupport.settle();
        return MainTestSupport.names(browser.getPage().getFileListView());
    }
}
