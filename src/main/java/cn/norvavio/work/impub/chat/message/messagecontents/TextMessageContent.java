/*
 * Plain text payload of type text; with no setter or constructor, text stays null unless code in
 * this package assigns it.
 */
package cn.norvavio.work.impub.chat.message.messagecontents;

import cn.norvavio.work.impub.chat.message.MessageContent2;
import cn.norvavio.work.impub.chat.message.MessageType;

public class TextMessageContent extends MessageContent2 {
    String text;

    @Override
    public MessageType getMessageType() {
        return MessageType.text;
    }

    public String getText() {
        return text;
    }
}
