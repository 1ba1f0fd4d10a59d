/*
 * Notified of a message with its id, sender, chat type and kind.
 */
package cn.norvavio.work.impub.chat.message;

public interface MessageListener {
    void onMessage(String id, String from, IMChatType chatType, MessageType messageType);
}
