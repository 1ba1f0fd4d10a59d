/*
 * Handler class that FileMessage names in messageHandler(); both hooks have empty bodies, so
 * neither changes a message when the library calls them.
 */
package cn.norvavio.work.echat.message;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.message.MessageHandler;

public class FileMessageHandler extends MessageHandler<FileMessage> {

    private static final String TAG = FileMessageHandler.class.getSimpleName();

    public FileMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void decodeMessage(Message message, FileMessage model) {}

    @Override
    public void encodeMessage(Message message) {}
}
