package cn.norvavio.cloud;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Rename from the file menu: an empty name cannot be confirmed; a new name keeps the extension. */
@RunWith(RobolectricTestRunner.class)
public class RenameTest {

    @Test
    public void emptyNameIsRefusedAndNewNameTaken() throws Exception {
        signIn();
        GroupInfo group = myDocuments();
        upload(group, 0, "draft.txt", "first draft");
        FileBrowserActivity browser = browse(group, 0);
        ListView list = (ListView) browser.findViewById(R.id.doc_fragment_list);

        tap(row(list, "draft.txt").findViewById(R.id.file_item_right_container));
        menuOption(browser, "FolderBrowseFragment", R.id.cloud_dialog_rename);
        EditText name = (EditText) first(dialog().getWindow().getDecorView(), EditText.class);
        Button ok = (Button) dialog().findViewById(cn.norvavio.work.base.R.id.dialog_button_positive);
        name.setText("   ");
        assertFalse(ok.isEnabled());
        name.setText("final");
        tap(ok);

        row(list, "final.txt");
        AppMarketTestApp.waitFor(() -> named(files(group, 0), "final.txt") != null);
        assertNotNull(named(files(group, 0), "final.txt"));
    }

    @Test
    public void longNameOpensCutToTheLimit() throws Exception {
        signIn();
        GroupInfo group = myDocuments();
        String longName = new String(new char[120]).replace('\0', 'a') + ".txt";
        upload(group, 0, longName, "notes");
        FileBrowserActivity browser = browse(group, 0);
        ListView list = (ListView) browser.findViewById(R.id.doc_fragment_list);

        tap(row(list, longName).findViewById(R.id.file_item_right_container));
        menuOption(browser, "FolderBrowseFragment", R.id.cloud_dialog_rename);
        EditText name = (EditText) first(dialog().getWindow().getDecorView(), EditText.class);
        assertEquals(100, name.getSelectionEnd());
    }
}
