/*
 * Receives each built ChatMessage to deliver and reports the outcome through the callback.
 */
package cn.norvavio.work.impub.chat.message;

public interface MessageHandler2 {
    void handle(ChatMessage message, SendCallback callback);
}
