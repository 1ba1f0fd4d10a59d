/*
 * Sends app-level chat messages through the RongIM kit. handle maps the chat type to a kit
 * conversation type and converts the content to a kit message (text, ack receipt or ack
 * notification). It then sends the message and reports the outcome to an optional SendCallback.
 * Kit error codes are narrowed to the callback's own codes. Unsupported content, a content cast
 * failure and a missing kit instance each report a distinct error.
 */
package cn.norvavio.work.echat;

import cn.norvavio.work.echat.message.EReceiptMessage;
import cn.norvavio.work.echat.message.ReceiptNotifyMessage;
import cn.norvavio.work.impub.chat.message.ChatMessage;
import cn.norvavio.work.impub.chat.message.IMChatType;
import cn.norvavio.work.impub.chat.message.MessageContent2;
import cn.norvavio.work.impub.chat.message.MessageHandler2;
import cn.norvavio.work.impub.chat.message.SendCallback;
import cn.norvavio.work.impub.chat.message.messagecontents.AckMessageContent;
import cn.norvavio.work.impub.chat.message.messagecontents.AckNotifyMessageContent;
import cn.norvavio.work.impub.chat.message.messagecontents.TextMessageContent;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class RongMessageSender implements MessageHandler2 {

    /**
     * The numeric timestamp becomes its decimal string for the receipt, e.g. 1700 becomes "1700";
     * the other fields pass through in order.
     */
    private EReceiptMessage toReceiptMessage(AckMessageContent c) {
        String timestamp = c.getTimestamp() + "";
        return EReceiptMessage.obtain(c.getAckId(), c.getChatroomId(), c.getUserId(),
                c.getUserIds(), c.getExtented(), timestamp, c.getStatus());
    }

    /**
     * Fills the notification from the content's fields in order, then sets the message extra from
     * getExtented after obtain.
     */
    private ReceiptNotifyMessage toReceiptNotifyMessage(AckNotifyMessageContent c) {
        ReceiptNotifyMessage msg = ReceiptNotifyMessage.obtain(c.getStatus(),
                c.getChatroomId(), c.getUserId(), c.getExtra(), c.getAckId(), c.getContent(), c.getAckType(), c.getUserIds());
        msg.setExtra(c.getExtented());
        return msg;
    }

    /**
     * Only PRIVATE and GROUP map; any other chat type yields null, which handle passes to
     * Message.obtain unchanged.
     */
    private Conversation.ConversationType toConversationType(IMChatType type) {
        Conversation.ConversationType ct = null;
        switch (type) {
            case PRIVATE: {
                ct = Conversation.ConversationType.PRIVATE;
                break;
            }
            case GROUP: {
                ct = Conversation.ConversationType.GROUP;
                break;
            }
        }
        return ct;
    }

    private TextMessage toTextMessage(TextMessageContent content) {
        return TextMessage.obtain(content.getText());
    }

    /**
     * Only NOT_IN_GROUP and IPC_DISCONNECT keep their meaning; every other kit error becomes
     * SEND_FAILED. With a null callback nothing is reported.
     */
    private void reportSendError(RongIMClient.ErrorCode errorCode, SendCallback callback) {
        if (callback != null) {
            switch (errorCode) {
                case NOT_IN_GROUP: {
                    callback.onError(SendCallback.ErrorCode.NOT_IN_GROUP);
                    break;
                }
                case IPC_DISCONNECT: {
                    callback.onError(SendCallback.ErrorCode.IPC_DISCONNECT);
                    break;
                }
                default: {
                    callback.onError(SendCallback.ErrorCode.SEND_FAILED);
                    break;
                }
            }
        }
    }

    /**
     * A null message returns without any callback. Content types other than text, ack and
     * ackNotify leave msgContent null and report UNSUPPORTED_TYPE. If the content object's class
     * does not match its declared type, the cast throws ClassCastException, which is caught and
     * reported as INVALID_CONTENT.
     */
    @Override
    public void handle(ChatMessage message, final SendCallback callback) {
        if (message == null) {
            return;
        }
        message.getSender();
        String targetId = message.getTarget();
        Conversation.ConversationType convType = toConversationType(message.getChatType());
        MessageContent msgContent = null;
        try {
            MessageContent2 content1 = message.getContent();
            switch (content1.getMessageType()) {
                case text: {
                    msgContent = toTextMessage((TextMessageContent) content1);
                    break;
                }
                case ack: {
                    msgContent = toReceiptMessage((AckMessageContent) content1);
                    break;
                }
                case ackNotify: {
                    msgContent = toReceiptNotifyMessage((AckNotifyMessageContent) content1);
                    break;
                }
            }
            if (msgContent == null) {
                if (callback != null) {
                    callback.onError(SendCallback.ErrorCode.UNSUPPORTED_TYPE);
                }
                return;
            }
            io.rong.imlib.model.Message msg = Message.obtain(targetId, convType, msgContent);
            if (RongIM.getInstance() != null) {
                // onAttached needs no action, so the callback hears only the final success or the
                // mapped error.
                RongIM.getInstance().sendMessage(msg, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        reportSendError(errorCode, callback);
                    }
                });
            } else if (callback != null) {
                callback.onError(SendCallback.ErrorCode.CLIENT_NOT_READY);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(SendCallback.ErrorCode.INVALID_CONTENT);
            }
        }
    }
}
