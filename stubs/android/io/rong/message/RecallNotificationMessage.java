package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongCloud IM SDK's recall notice (RC:RcNtf): sent to the receivers of a recalled
 * message, and stored in that message's place.
 */
public class RecallNotificationMessage extends MessageContent {
    private String operatorId;
    private long recallTime;
    private String originalObjectName;
    private String messageUId;

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName, String messageUId) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
        this.messageUId = messageUId;
    }

    public RecallNotificationMessage(byte[] bytes) {
        JSONObject json = JsonContent.parse(bytes);
        operatorId = json.optString("operatorId", null);
        recallTime = json.optLong("sentTime");
        originalObjectName = json.optString("originalObjectName", null);
        messageUId = json.optString("messageUId", null);
    }

    public String getOperatorId() {
        return operatorId;
    }

    public long getRecallTime() {
        return recallTime;
    }

    public String getOriginalObjectName() {
        return originalObjectName;
    }

    public String getMessageUId() {
        return messageUId;
    }

    @Override
    public String value() {
        return "RC:RcNtf";
    }

    @Override
    public int flag() {
        return ISPERSISTED;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("operatorId", operatorId);
            json.put("sentTime", recallTime);
            json.putOpt("originalObjectName", originalObjectName);
            json.putOpt("messageUId", messageUId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return JsonContent.bytes(json);
    }

    public static final Creator<RecallNotificationMessage> CREATOR = new Creator<RecallNotificationMessage>() {
        @Override
        public RecallNotificationMessage createFromParcel(Parcel source) {
            return new RecallNotificationMessage(source.createByteArray());
        }

        @Override
        public RecallNotificationMessage[] newArray(int size) {
            return new RecallNotificationMessage[size];
        }
    };
}
