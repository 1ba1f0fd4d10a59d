/*
 * Wraps a MessageTask as Rong message content of type "RC:PortalTxtMsg", so that tasks can be
 * shown as conversations. createConversation copies the task's fields into a new Conversation
 * whose latest message is this wrapper. encode returns empty bytes and writeToParcel writes
 * nothing, so only instances built from a task hold mData.
 */
package cn.norvavio.work.echat.portal;

import android.os.Parcel;

import cn.norvavio.work.base.message.MessageTask;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class PortalMessage extends MessageContent {

    private static final String PORTAL_MSG_TYPE = "RC:PortalTxtMsg";

    private MessageTask mData;

    protected PortalMessage(MessageTask task) {
        mData = task;
    }

    /**
     * The bytes are ignored, so mData stays null for messages built this way.
     */
    public PortalMessage(byte[] bytes) {
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    public static Conversation createConversation(MessageTask data) {
        PortalMessage content = new PortalMessage(data);
        Conversation conversation = new Conversation();
        conversation.setLatestMessage(content);
        // The title comes from the task's key.
        conversation.setConversationTitle(data.key);
        // The target id is prefixed, so a message with id 42 gives "portal-42".
        conversation.setTargetId("portal-" + data.message.getId());
        conversation.setConversationType(Conversation.ConversationType.DISCUSSION);
        // The unread count is filled from the message type, and below that the top flag comes from
        // isConfirmed.
        conversation.setUnreadMessageCount(data.message.getType());
        // Sent and received times both take the same message timestamp.
        conversation.setSentTime(data.message.getTimestamp());
        conversation.setReceivedTime(data.message.getTimestamp());
        conversation.setTop(data.message.isConfirmed());
        conversation.setSenderUserId(data.message.getSender());
        return conversation;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    @Override
    public int flag() {
        return 3;
    }

    @Override
    public String value() {
        return PORTAL_MSG_TYPE;
    }

    public MessageTask getData() {
        return mData;
    }

}
