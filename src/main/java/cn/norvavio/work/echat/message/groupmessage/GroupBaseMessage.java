/*
 * Shared base of the group event messages. Subclass constructors set ext_info, operation and id
 * directly through package access, and the base routes every subclass to GroupMessageHandler.
 */
package cn.norvavio.work.echat.message.groupmessage;

import io.rong.imlib.model.MessageContent;
import io.rong.message.MessageHandler;

public abstract class GroupBaseMessage extends MessageContent {
    ExtInfo ext_info;
    String operation;
    int id;

    public ExtInfo getExt_info() {
        return ext_info;
    }

    public int getId() {
        return id;
    }

    public String getOperation() {
        return operation;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public Class<? extends MessageHandler> messageHandler() {
        return GroupMessageHandler.class;
    }
}
