package cn.norvavio.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.cloud.presenter.CachedFilePresenter;
import cn.norvavio.cloud.presenter.FileListPresenter;
import cn.norvavio.stub.backend.BackendServer;
import cn.norvavio.stub.backend.CloudModule;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.upload.UploadFileRequest;

import io.rong.imkit.activity.PictureSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upload: a file made on the device, picked through the browser's add menu, goes up in the
 * three steps (request, signed form post, commit), shows in the folder as one row and keeps its
 * bytes; an empty file is refused; a picture picked in the picture picker goes up the same way;
 * a step that the server refuses in its answer fails the upload; the folder's pending uploads
 * can be gone through while one of them ends.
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
    public void commitRefusedInItsAnswerFailsTheUpload() throws Exception {
        assertRefused("ks3", "POST", "/files", "{\"result\":\"fail\",\"msg\":\"refused\"}");
    }

    @Test
    public void uploadUrlRefusedInItsAnswerFailsTheUpload() throws Exception {
        assertRefused("ks3", "GET", "/upload/request", "{\"stat\":\"fail\",\"msg\":\"refused\"}");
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

    @Test
    public void pendingUploadsAreGoneThroughWhileOneEnds() throws Exception {
        GroupInfo group = signedInMyDocuments();
        CountDownLatch held = new CountDownLatch(1);
        BackendServer.Handler server = CloudModule.qingFile;
        // the server holds the upload's first step until the test lets it go on
        CloudModule.qingFile = r -> {
            if (r.path.endsWith("/upload/request")) {
                held.await(20, TimeUnit.SECONDS);
            }
            return server.handle(r);
        };
        try {
            CachedFilePresenter uploads = new CachedFilePresenter();
            uploads.saveItem(pending(group, localFile("pending.txt", "pending"), 1));
            int seen = 0;
            // the browser goes through the folder's pending uploads, as it binds a row, while the
            // upload ends on the SDK's thread
            for (FileListPresenter.ListState state : uploads.loadItems(group.getId(), 0)) {
                seen++;
                held.countDown();
                AppMarketTestApp.waitFor(() -> uploads.loadItems(group.getId(), 0) == null);
            }
            assertEquals(1, seen);
        } finally {
            held.countDown();
            CloudModule.qingFile = server;
        }
        assertEquals(7, named(files(group, 0), "pending.txt").getFsize());
    }

    private static GroupInfo signedInMyDocuments() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return myDocuments();
    }

    /**
     * An upload into that store while the server answers the call (method, end of its path) with
     * 200 and a refusal in the body: the upload fails with the server's message.
     */
    private static void assertRefused(String store, String method, String call, String refusal) throws Exception {
        GroupInfo group = signedInMyDocuments();
        File file = localFile("refused.txt", "refused");
        BackendServer.Handler server = CloudModule.qingFile;
        CloudModule.qingFile = r -> r.method.equals(method) && r.path.endsWith(call)
                ? new BackendServer.Reply(200, "application/json", refusal.getBytes(StandardCharsets.UTF_8)) : server.handle(r);
        try {
            CloudClient.getApiClient().execute(new UploadFileRequest(group.getId(), 0, file.getPath(), "refused.txt", store, null, CloudClient.getApiClient()), null).get();
            throw new AssertionError("the refused upload was reported as done");
        } catch (ServiceException expected) {
            assertEquals("refused", new CloudErrorMessage(null, expected).getMessage());
        } finally {
            CloudModule.qingFile = server;
        }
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

    /** A file of the device waiting to go up into the group's root, as the browser makes it. */
    private static FileListPresenter.ListState pending(GroupInfo group, File file, long id) {
        FileInfo info = new FileInfo();
        info.setGroupid(group.getId());
        info.setParentid(0);
        info.setFname(file.getName());
        info.setFileid(id);
        FileListPresenter.ListState state = new FileListPresenter.ListState();
        state.setFile(info);
        state.setName(file.getPath());
        state.setFileId(id);
        state.setPathItems(new ArrayList<>());
        return state;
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
