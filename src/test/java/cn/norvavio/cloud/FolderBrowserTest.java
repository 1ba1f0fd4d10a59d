package cn.norvavio.cloud;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.presenter.FolderFilePresenter;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The folder browser: a new folder is made where one stands, entered, and left by the path's back; an empty root shows its auto-upload row once on return; a file is starred from its menu; its presenter takes a folder before the path gallery is set. */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {

    @Test
    public void newFolderIsMadeEnteredAndLeft() throws Exception {
        signIn();
        GroupInfo group = myDocuments();
        FileBrowserActivity browser = browse(group, 0);
        ListView list = (ListView) browser.findViewById(R.id.doc_fragment_list);

        tap(browser.findViewById(R.id.cloud_mid_right_button));
        tap(dialog().findViewById(R.id.cloud_add_dialog_add_folder));
        ((EditText) first(dialog().getWindow().getDecorView(), EditText.class)).setText("Plans");
        tap(dialog().findViewById(cn.norvavio.work.base.R.id.dialog_button_positive));
        row(list, "Plans");

        tapRow(list, "Plans");
        TextView path = (TextView) AppMarketTestApp.find(browser.findViewById(R.id.scroll_container), "Plans");
        assertTrue(path != null && path.isShown());
        // the new folder is empty: its empty page shows once it has loaded
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(browser.getWindow().getDecorView(), browser.getString(R.string.cloud_file_empty_doc)) != null);

        tap(browser.findViewById(R.id.back_btn));
        row(list, "Plans");
        assertEquals(null, AppMarketTestApp.find(browser.findViewById(R.id.scroll_container), "Plans"));
    }

    @Test
    public void autoUploadRowShowsOnceBackInAnEmptyRoot() throws Exception {
        // bob's My documents holds nothing but the auto-upload row, whatever the other cases made for alice
        signIn("bob", "bob123");
        FileBrowserActivity browser = browse(myDocuments(), 0);
        ListView list = (ListView) browser.findViewById(R.id.doc_fragment_list);

        tapRow(list, "Auto-uploaded files");
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(browser.getWindow().getDecorView(), browser.getString(R.string.cloud_file_empty_doc)) != null);
        tap(browser.findViewById(R.id.back_btn));
        row(list, "Auto-uploaded files");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void folderIsSetBeforeThePathGallery() {
        FolderFilePresenter presenter = new FolderFilePresenter(RuntimeEnvironment.getApplication(), null, 0);
        presenter.setFolder(7, new GroupInfo());
        assertEquals(7, presenter.getFolderId());
    }

    @Test
    public void firstStarTapStarsTheFile() throws Exception {
        signIn();
        GroupInfo group = myDocuments();
        upload(group, 0, "todo.txt", "things to do");
        FileBrowserActivity browser = browse(group, 0);

        tap(row((ListView) browser.findViewById(R.id.doc_fragment_list), "todo.txt").findViewById(R.id.file_item_right_container));
        menuOption(browser, "FolderBrowseFragment", R.id.cloud_op_file_star);
        AppMarketTestApp.waitFor(() -> {
            FileInfo starred = named(files(group, 0), "todo.txt");
            return starred.getLabels() != null && starred.getLabels().length == 1;
        });
    }
}
