package cn.norvavio.cloud;

import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.client.CSFileConverter;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.vfs.DeleteCallback;
import cn.norvavio.cloud.vfs.FileComponent;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.RecycleFileComponent;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.recycle.GetRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.GetRecyclesResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Delete from the file menu puts the file in the recycle bin; recover there puts it back. */
@RunWith(RobolectricTestRunner.class)
public class RecycleTest {

    @Test
    public void deletedFileIsRecoveredFromTheBin() throws Exception {
        signIn();
        GroupInfo group = myDocuments();
        upload(group, 0, "budget.txt", "budget 2024");
        FileBrowserActivity browser = browse(group, 0);
        ListView list = (ListView) browser.findViewById(R.id.doc_fragment_list);

        menuOf(browser, list, "budget.txt", R.id.cloud_dialog_del);
        tap(dialog().findViewById(cn.norvavio.work.base.R.id.dialog_button_positive));
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(list, "budget.txt") == null);
        assertNull(named(files(group, 0), "budget.txt"));

        // the recycle row of the Files tab opens the bin as this group type and item type 10
        GroupInfo bin = new GroupInfo();
        bin.setType("recycle");
        bin.setName(browser.getString(R.string.cloud_recycle_doc));
        FileBrowserActivity recycle = browse(bin, 10);
        ListView binList = (ListView) recycle.findViewById(R.id.doc_fragment_list);
        menuOf(recycle, binList, "budget.txt", R.id.cloud_dialog_recover);
        tap(dialog().findViewById(cn.norvavio.work.base.R.id.dialog_button_positive));

        AppMarketTestApp.waitFor(() -> named(files(group, 0), "budget.txt") != null);
        assertEquals("budget 2024".length(), named(files(group, 0), "budget.txt").getFsize());
    }

    @Test
    public void fileDeletedFromTheBinIsGoneOnTheServer() throws Exception {
        signIn();
        FileInfo file = upload(myDocuments(), 0, "old-notes.txt", "notes");
        final String[] done = new String[1];
        new FileComponent(CSFileConverter.fromFileInfo(file)).delete(callback(done));
        AppMarketTestApp.waitFor(() -> done[0] != null);
        FileInfo recycled = named(recycles(), "old-notes.txt");
        assertNotNull(recycled);

        done[0] = null;
        new RecycleFileComponent(CSFileConverter.fromFileInfo(recycled)).delete(callback(done));
        AppMarketTestApp.waitFor(() -> done[0] != null);
        assertEquals("deleted", done[0]);
        assertNull(named(recycles(), "old-notes.txt"));
    }

    @Test
    public void fileRecoveredFromTheBinIsBackInItsFolder() throws Exception {
        signIn();
        GroupInfo group = myDocuments();
        FileInfo file = upload(group, 0, "plans.txt", "plans");
        final String[] done = new String[1];
        new FileComponent(CSFileConverter.fromFileInfo(file)).delete(callback(done));
        AppMarketTestApp.waitFor(() -> done[0] != null);

        done[0] = null;
        new RecycleFileComponent(CSFileConverter.fromFileInfo(named(recycles(), "plans.txt"))).recover(callback(done));
        AppMarketTestApp.waitFor(() -> done[0] != null);
        assertEquals("deleted", done[0]);
        assertNotNull(named(files(group, 0), "plans.txt"));
    }

    /** The recycle bin as the server lists it now. */
    static List<FileInfo> recycles() throws Exception {
        return ((GetRecyclesResult) CloudClient.getApiClient().execute(new GetRecyclesRequest(0L, 999L), null).get()).getFileInfos();
    }

    static DeleteCallback callback(final String[] done) {
        return new DeleteCallback() {
            public void onDeleteStarted(String folderId) {
            }

            public void onDeleteFailed(String folderId, String errorMessage) {
                done[0] = "failed: " + errorMessage;
            }

            public void onDeleteSucceeded(String folderId, List<IFileComponent> files, List<IFileComponent> folders) {
                done[0] = "deleted";
            }
        };
    }

    /** Opens the file's menu from its row and picks the option. */
    static void menuOf(FileBrowserActivity browser, ListView list, String name, int option) throws Exception {
        tap(row(list, name).findViewById(R.id.file_item_right_container));
        menuOption(browser, "FolderBrowseFragment", option);
    }
}
