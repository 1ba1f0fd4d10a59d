/*
 * MessageHandler for MarkdownMessage whose decode and encode hooks have empty bodies, so calling
 * them changes neither the message nor the model.
 */
package cn.norvavio.work.echat.message;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.message.MessageHandler;

/**
 * Rich文本消息处理类。
 */
public class MakrdownMessageHandler extends MessageHandler<MarkdownMessage> {

    public MakrdownMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void decodeMessage(Message message, MarkdownMessage model) {
    }

    @Override
    public void encodeMessage(Message message) {
    }

}
