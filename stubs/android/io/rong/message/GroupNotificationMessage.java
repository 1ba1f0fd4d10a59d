package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

/** Stand-in for the RongCloud IM SDK's group notice (RC:GrpNtf): who did which operation, with its data and text. */
public class GroupNotificationMessage extends MessageContent {
    private String operatorUserId;
    private String operation;
    private String data;
    private String message;
    private String extra;

    public GroupNotificationMessage(byte[] bytes) {
        JSONObject json = JsonContent.parse(bytes);
        operatorUserId = json.optString("operatorUserId", null);
        operation = json.optString("operation", null);
        data = json.optString("data", null);
        message = json.optString("message", null);
        extra = json.optString("extra", null);
    }

    private GroupNotificationMessage(String operatorUserId, String operation, String data, String message) {
        this.operatorUserId = operatorUserId;
        this.operation = operation;
        this.data = data;
        this.message = message;
    }

    public static GroupNotificationMessage obtain(String operatorUserId, String operation, String data, String message) {
        return new GroupNotificationMessage(operatorUserId, operation, data, message);
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public String getOperation() {
        return operation;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String value() {
        return "RC:GrpNtf";
    }

    @Override
    public int flag() {
        return ISPERSISTED;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("operatorUserId", operatorUserId);
            json.putOpt("operation", operation);
            json.putOpt("data", data);
            json.putOpt("message", message);
            json.putOpt("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return JsonContent.bytes(json);
    }

    public static final Creator<GroupNotificationMessage> CREATOR = new Creator<GroupNotificationMessage>() {
        @Override
        public GroupNotificationMessage createFromParcel(Parcel source) {
            return new GroupNotificationMessage(source.createByteArray());
        }

        @Override
        public GroupNotificationMessage[] newArray(int size) {
            return new GroupNotificationMessage[size];
        }
    };
}
