package cn.norvavio.work.impub.chat.message;

/**
 * Kind of message content; each MessageContent2 subclass returns exactly one constant.
 */
public enum  MessageType {
    unKnown,
    text,
    ack,
    image,
    file,
    ps,
    location,
    ackNotify;
}
