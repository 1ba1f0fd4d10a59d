package cn.norvavio.work.echat.widgets.provider.input;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.norvavio.work.echat.widgets.provider.ImageMessageSender;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * The picture plugin of the chat: the picture is sent through ImageMessageSender, which uploads it
 * to the cloud and sends the uploaded address. The sender takes local files only, so a picture
 * picked from a content provider is copied to the cache first.
 */
public class ImageInputWrapper extends ImageInputProvider {

    public ImageInputWrapper(RongContext context) {
        super(context);
    }

    @Override
    public void sendImage(Uri uri) {
        Uri local = toLocalFile(uri);
        if (local == null || getCurrentConversation() == null) {
            return;
        }
        ImageMessage content = ImageMessage.obtain(local, local);
        ImageMessageSender.sendImageMessage(Message.obtain(getCurrentConversation().getTargetId(),
                getCurrentConversation().getConversationType(), content), null);
    }

    private Uri toLocalFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri;
        }
        File file = new File(getContext().getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            RLog.e("ImageInputWrapper", "copy " + uri + ": " + e);
            return null;
        }
    }
}
