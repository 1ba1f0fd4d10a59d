package cn.norvavio.cloud;

import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Move from the file menu: the folder picker opens in move mode and the file lands in the folder chosen. */
@RunWith(RobolectricTestRunner.class)
public class MoveTest {

    @Test
    public void fileMovesIntoThePickedFolder() throws Exception {
        signIn();
        GroupInfo group = myDocuments();
        FileInfo archive = folder(group, 0, "Archive");
        upload(group, 0, "old-notes.txt", "notes from last year");
        FileBrowserActivity browser = browse(group, 0);
        ListView list = (ListView) browser.findViewById(R.id.doc_fragment_list);

        tap(row(list, "old-notes.txt").findViewById(R.id.file_item_right_container));
        menuOption(browser, "FolderBrowseFragment", R.id.cloud_dialog_move);
        ShadowActivity.IntentForResult pick = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(15, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_MOVE_MODE", false));

        FileBrowserActivity picker = Robolectric.buildActivity(FileBrowserActivity.class, pick.intent).setup().get();
        ListView folders = (ListView) picker.findViewById(R.id.doc_fragment_list);
        tapRow(folders, "Archive");
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(folders, "Archive") == null);
        tap(picker.findViewById(R.id.doc_bottom_panel));
        assertTrue(picker.isFinishing());
        shadowOf(browser).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        AppMarketTestApp.waitFor(() -> named(files(group, archive.getId()), "old-notes.txt") != null);
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(list, "old-notes.txt") == null);
    }
}
