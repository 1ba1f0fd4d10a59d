/*
 * Named as CloudFileMessage's handler through messageHandler(). Both hooks are empty, so they add
 * nothing to the message's own encode and byte-array constructor.
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.message.MessageHandler;

public class CloudFileMessageHandler extends MessageHandler<CloudFileMessage> {

    private static final String TAG = CloudFileMessageHandler.class.getSimpleName();

    public CloudFileMessageHandler(final Context context) {
        super(context);
    }

    @Override
    public void decodeMessage(final Message message, final CloudFileMessage model) {

    }

    @Override
    public void encodeMessage(final Message message) {
    }
}
