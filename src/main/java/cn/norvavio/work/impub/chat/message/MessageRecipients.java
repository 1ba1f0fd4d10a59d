/*
 * Lets a message name several receivers as an array of ids.
 */
package cn.norvavio.work.impub.chat.message;

/**
 * 某些消息有多个接受者
 */
public interface MessageRecipients {
    String[] getRecipients();
}
