package cn.norvavio.cloud;

import cn.norvavio.cloud.bridge.CloudCallback;
import cn.norvavio.cloud.vfs.FileUploader;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static cn.norvavio.cloud.CloudScreens.localFile;
import static org.junit.Assert.assertArrayEquals;

/** The chat's image upload: the picture goes to the store the server signs for, and its download address serves it. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {

    @Test
    public void uploadedImageIsServedAtItsDownloadAddress() throws Exception {
        CloudScreens.signIn();
        File picture = localFile("photo.png", "not really a png, but bytes all the same");
        final String[] url = new String[1];
        FileUploader.upload(picture.getPath(), new CloudCallback() {
            public void onMessage(String action, String data) {
                throw new AssertionError(action + " " + data);
            }

            public boolean onTransferCheck(String action, long done, long total) {
                return true;
            }

            public void onFileAction(FileInfo file, String action, String data) {
                url[0] = data;
            }
        });
        AppMarketTestApp.waitFor(() -> url[0] != null);
        try (InputStream served = new URL(url[0]).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), served.readAllBytes());
        }
    }
}
