/*
 * Tells whether a message or its content is a receipt, and whether the current session user is
 * that receipt's sender or one of its receivers.
 */
package cn.norvavio.work.echat.message2;

import cn.norvavio.work.base.contacts.session.SessionHolder;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ReceiptMessage;

public class ReceiptUtils {
    public static boolean isReceiptMessage(Message message) {
        // isInstance returns false for null, so a message without content is not treated as a
        // receipt.
        return ReceiptMessage.class.isInstance(message.getContent());
    }

    public static boolean isReceiptContent(MessageContent content) {
        return ReceiptMessage.class.isInstance(content);
    }

    public static boolean isSentByMe(ReceiptMessage receiptMessage) {
        return SessionHolder.getUserId().equals(receiptMessage.getSender());
    }

    public static boolean isReceivedByMe(ReceiptMessage receiptMessage) {
        String userId = SessionHolder.getUserId();
        String[] receivers = receiptMessage.getReceivers();
        // A linear scan of the receivers array; an empty array gives false.
        for (String receiver : receivers) {
            if (userId.equals(receiver)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSentOrReceivedByMe(ReceiptMessage receiptMessage) {
        return isSentByMe(receiptMessage) || isReceivedByMe(receiptMessage);
    }
}
