package cn.norvavio.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upload: a file made on the device, picked through the browser's add menu, goes up in the
 * three steps (request, signed form post, commit), shows in the folder and keeps its bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void pickedFileIsUploadedIntoTheFolder() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GroupInfo group = myDocuments();
        File made = localFile("minutes.txt", "Minutes of the Monday meeting");
        FileBrowserActivity browser = browse(group, 0);

        tap(browser.findViewById(R.id.cloud_mid_right_button));
        tap(dialog().findViewById(R.id.cloud_add_dialog_upload_file));
        ShadowActivity.IntentForResult picker = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(12, picker.requestCode);
        shadowOf(browser).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("SelectFileActivity", made.getPath()));

        row((ListView) browser.findViewById(R.id.doc_fragment_list), "minutes.txt");
        AppMarketTestApp.waitFor(() -> named(files(group, 0), "minutes.txt") != null);
        FileInfo uploaded = named(files(group, 0), "minutes.txt");
        assertEquals(made.length(), uploaded.getFsize());
    }
}
