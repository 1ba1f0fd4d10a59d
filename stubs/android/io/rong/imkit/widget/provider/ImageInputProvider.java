package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * Stand-in for the RongCloud IM kit's picture plugin: picks an image (ACTION_GET_CONTENT) and
 * sends it as a picture message whose uploaded address is its picked uri.
 */
public class ImageInputProvider extends InputProvider.ExtendProvider {
    protected static final int REQUEST_PICK = 0x5201;

    public ImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_picture);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.rc_plugins_image);
    }

    @Override
    public void onPluginClick(View view) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            sendImage(data.getData());
        }
    }

    protected void sendImage(final Uri uri) {
        ImageMessage content = ImageMessage.obtain(uri, uri);
        RongIM.getInstance().sendImageMessage(Message.obtain(getCurrentConversation().getTargetId(),
                getCurrentConversation().getConversationType(), content), null, null, new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override
            public void onAttached(Message message, RongIMClient.UploadImageStatusListener listener) {
                ((ImageMessage) message.getContent()).setRemoteUri(uri);
                listener.success(uri);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onProgress(Message message, int progress) {
            }
        });
    }
}
