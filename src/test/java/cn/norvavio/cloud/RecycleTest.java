package cn.norvavio.cloud;

import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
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

    /** Opens the file's menu from its row and picks the option. */
    static void menuOf(FileBrowserActivity browser, ListView list, String name, int option) throws Exception {
        tap(row(list, name).findViewById(R.id.file_item_right_container));
        menuOption(browser, "FolderBrowseFragment", option);
    }
}
