package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

/** Stand-in for the RongCloud IM SDK's read receipt (RC:ReadNtf): the sent time of the last message read. */
public class ReadReceiptMessage extends MessageContent {
    private long lastMessageSendTime;

    public ReadReceiptMessage(long lastMessageSendTime) {
        this.lastMessageSendTime = lastMessageSendTime;
    }

    public ReadReceiptMessage(byte[] bytes) {
        lastMessageSendTime = JsonContent.parse(bytes).optLong("lastMessageSendTime");
    }

    public long getLastMessageSendTime() {
        return lastMessageSendTime;
    }

    @Override
    public String value() {
        return "RC:ReadNtf";
    }

    @Override
    public int flag() {
        return NONE;
    }

    @Override
    public byte[] encode() {
        try {
            return JsonContent.bytes(new JSONObject().put("lastMessageSendTime", lastMessageSendTime));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<ReadReceiptMessage> CREATOR = new Creator<ReadReceiptMessage>() {
        @Override
        public ReadReceiptMessage createFromParcel(Parcel source) {
            return new ReadReceiptMessage(source.createByteArray());
        }

        @Override
        public ReadReceiptMessage[] newArray(int size) {
            return new ReadReceiptMessage[size];
        }
    };
}
