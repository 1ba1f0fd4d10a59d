package cn.norvavio.work.echat.widgets.provider.input;

import android.net.Uri;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.CameraInputProvider;

/**
 * The camera plugin of the chat: the picture taken is sent as the picture plugin sends one
 * (uploaded to the cloud through ImageMessageSender).
 */
public class CameraInputWrapper extends CameraInputProvider {

    public CameraInputWrapper(RongContext context) {
        super(context);
    }

    @Override
    protected void sendImage(Uri photo) {
        ImageInputWrapper sender = new ImageInputWrapper(getContext());
        sender.setCurrentConversation(getCurrentConversation());
        sender.sendImage(photo);
    }
}
