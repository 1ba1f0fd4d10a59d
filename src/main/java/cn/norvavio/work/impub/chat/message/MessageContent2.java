/*
 * Base type for every message payload; subclasses report their MessageType.
 */
package cn.norvavio.work.impub.chat.message;

public abstract class MessageContent2 {
    public abstract MessageType getMessageType();
}
