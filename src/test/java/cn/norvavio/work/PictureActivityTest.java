package cn.norvavio.work;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import cn.norvavio.work.baseshare.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The picture viewer: an image file opened by its file URI is shown; a link it cannot read closes
 * the viewer with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

    @Test
    public void showsImageFromFileUriAndRefusesOtherSchemes() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureActivity shown = Robolectric.buildActivity(PictureActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        PhotoView view = (PhotoView) shown.findViewById(R.id.photo_view);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());

        PictureActivity refused = Robolectric.buildActivity(PictureActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/photo.png"))).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.picture_unsupported_format),
                ShadowToast.getTextOfLatestToast());
    }
}
