/*
 * Handler named by every group message class. decodeMessage and encodeMessage have empty bodies
 * and change nothing on the Message or content passed in.
 */
package cn.norvavio.work.echat.message.groupmessage;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.message.MessageHandler;

public class GroupMessageHandler extends MessageHandler<GroupBaseMessage> {
    public GroupMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void decodeMessage(Message message, GroupBaseMessage msg) {

    }

    @Override
    public void encodeMessage(Message message) {

    }
}
