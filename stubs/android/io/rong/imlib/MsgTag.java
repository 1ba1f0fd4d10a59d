package io.rong.imlib;

import io.rong.message.MessageHandler;

/**
 * Stand-in for the RongCloud IM SDK's message tag: the object name a message type is sent under
 * (value), whether it is stored and counted as unread (flag bits 1 and 2), and its handler.
 * Message contents implement it and override these.
 */
public interface MsgTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value();

    int flag();

    Class<? extends MessageHandler> messageHandler();
}
