/*
 * Text payload of type ps addressed to a public service; sendPublicServiceMessage looks up the
 * service by publicServiceId and sends this object in a request to that service's URI.
 */
package cn.norvavio.work.impub.chat.message.messagecontents;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.impub.chat.message.MessageContent2;
import cn.norvavio.work.impub.chat.message.MessageType;

@NeededForReflection
public class EPublicServiceTextMessage extends MessageContent2 {
    /**
     * Must match a known public service; otherwise sendPublicServiceMessage drops the message
     * without reporting anything.
     */
    String publicServiceId;
    String userId;
    String content;
    String extra;

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ps;
    }

    public String getPublicServiceId() {
        return publicServiceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPublicServiceId(String publicServiceId) {
        this.publicServiceId = publicServiceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
