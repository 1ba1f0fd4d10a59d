package cn.norvavio.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import io.rong.imkit.activity.PictureSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upload: a file made on the device, picked through the browser's add menu, goes up in the
 * three steps (request, signed form post, commit), shows in the folder as one row and keeps its
 * bytes; an empty file is refused; a picture picked in the picture picker goes up the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void pickedFileIsUploadedIntoTheFolder() throws Exception {
        GroupInfo group = signedInMyDocuments();
        File made = localFile("minutes.txt", "Minutes of the Monday meeting");
        FileBrowserActivity browser = browse(group, 0);
        ListView list = (ListView) browser.findViewById(R.id.doc_fragment_list);

        pickFile(browser, made);

        AppMarketTestApp.waitFor(() -> named(files(group, 0), "minutes.txt") != null);
        FileInfo uploaded = named(files(group, 0), "minutes.txt");
        assertEquals(made.length(), uploaded.getFsize());
        // the pending row becomes the uploaded file's: one row, no empty one beside it
        AppMarketTestApp.waitFor(() -> rows(list, "minutes.txt") == 1 && named(rowFiles(list), "minutes.txt").getFsize() == made.length());
    }

    @Test
    public void emptyFileIsRefused() throws Exception {
        GroupInfo group = signedInMyDocuments();
        FileBrowserActivity browser = browse(group, 0);

        pickFile(browser, localFile("blank.txt", ""));

        AppMarketTestApp.waitFor(() -> browser.getString(R.string.cloud_file_forbid_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(named(files(group, 0), "blank.txt"));
    }

    @Test
    public void pickedPictureIsUploadedIntoTheFolder() throws Exception {
        GroupInfo group = signedInMyDocuments();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        Files.write(new File(camera, "sunset.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        FileBrowserActivity browser = browse(group, 0);

        tap(browser.findViewById(R.id.cloud_mid_right_button));
        tap(dialog().findViewById(R.id.cloud_add_dialog_upload_pic));
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().get();
        tapRow((ListView) first(picker.getWindow().getDecorView(), ListView.class), "sunset.png");
        tap(first(picker.getWindow().getDecorView(), Button.class));
        shadowOf(browser).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        AppMarketTestApp.waitFor(() -> named(files(group, 0), "sunset.png") != null);
        assertEquals(4, named(files(group, 0), "sunset.png").getFsize());
    }

    private static GroupInfo signedInMyDocuments() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return myDocuments();
    }

    /** Upload a file, and the file picked in the office's picker that it opens. */
    private static void pickFile(FileBrowserActivity browser, File file) throws Exception {
        tap(browser.findViewById(R.id.cloud_mid_right_button));
        tap(dialog().findViewById(R.id.cloud_add_dialog_upload_file));
        ShadowActivity.IntentForResult picker = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(12, picker.requestCode);
        shadowOf(browser).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("SelectFileActivity", file.getPath()));
    }

    private static List<FileInfo> rowFiles(ListView list) {
        List<FileInfo> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add((FileInfo) list.getAdapter().getItem(i));
        }
        return out;
    }

    private static int rows(ListView list, String name) {
        int n = 0;
        for (FileInfo file : rowFiles(list)) {
            n += name.equals(file.getFname()) ? 1 : 0;
        }
        return n;
    }
}
