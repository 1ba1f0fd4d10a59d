/*
 * Wraps one Rong IM message in a final field that only the getter exposes.
 */
package cn.norvavio.work.echat.holder;

import io.rong.imlib.model.Message;

public class MessageHolder {
    private final Message message;

    public MessageHolder(Message ml) {
        message = ml;
    }

    public Message getMessage() {
        return message;
    }
}
