package cn.norvavio.moffice.other.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.res.R;
import cn.norvavio.work.echat.widgets.provider.input.SendCloudFileInputProvider;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chat's "send local file": the plugin puts the office screens in select mode and opens the
 * open screen's select variant; "My documents" opens the folder browser's select variant, and
 * the file tapped there goes back through the open screen to the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Test
    public void sendLocalFileReturnsTheChosenFile() throws Exception {
        Field instance = OfficeApplication.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RongIM.initContext(app);
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment input = new Fragment();
        chat.getSupportFragmentManager().beginTransaction().add(input, "input").commitNow();
        SendCloudFileInputProvider plugin = new SendCloudFileInputProvider(RongContext.getInstance());
        plugin.setCurrentFragment(input);

        plugin.onPluginClick(null);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(OpenSelectActivity.class.getName(), open.getComponent().getClassName());

        File doc = new File(OfficeApplication.getInstance(app).getStorage().getDocumentsDir(), "report.docx");
        new FileOutputStream(doc).close();
        Activity picker = Robolectric.buildActivity(OpenSelectActivity.class, open).setup().get();
        View myDocuments = picker.findViewById(R.id.home_open_common_view).findViewById(R.id.home_open_item_title);
        ((View) myDocuments.getParent()).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent browse = shadowOf(picker).getNextStartedActivity();
        assertEquals(BrowserFoldersSelectActivity.class.getName(), browse.getComponent().getClassName());

        Activity folders = Robolectric.buildActivity(BrowserFoldersSelectActivity.class, browse).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.file_listview);
        int row = -1;
        for (int i = 0; i < 40 && row < 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                if (doc.getPath().equals(((FileItem) list.getAdapter().getItem(j)).getPath())) {
                    row = j;
                }
            }
        }
        // a finger's tap reaches only a row that the adapter enables
        assertTrue(list.getAdapter().isEnabled(row));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(folders.isFinishing());

        shadowOf(picker).receiveResult(browse, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(doc.getPath(), shadowOf(picker).getResultIntent().getStringExtra("SelectFileActivity"));
    }
}
