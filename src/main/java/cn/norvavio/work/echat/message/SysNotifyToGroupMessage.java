/*
 * Carries a group system notification as chat message content: an operator id, an operation name,
 * data, message text, extra and optional user info. obtain builds it from the first four values,
 * encode and the byte[] constructor convert it to and from UTF-8 JSON, and writeToParcel with the
 * Parcel constructor copy the same six values in one fixed order.
 */
package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群系统消息体。
 */

@SuppressWarnings("serial")
public class SysNotifyToGroupMessage extends MessageContent {
    private static final String MSG_TAG = "ECHAT:GrpNtf";
    private String operatorUserId;

    /**
     * create|add|quit ...创建, 添加, 推出...
     */
    private String operation;

    private String data;

    /**
     * 操作信息.
     */
    private String message;

    private String extra;

    /**
     * Used only by obtain; every field starts null until obtain assigns it.
     */
    private SysNotifyToGroupMessage() {
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setOperatorUserId(String operatorUserId) {
        this.operatorUserId = operatorUserId;
    }

    /**
     * 获取实例。
     *
     * @param operatorUserId    操作人
     * @param operation   	create|add|quit ...创建, 添加, 推出...
     * @param data   附加数据
     * @param message   操作信息
     * @return 实例
     */
    public static SysNotifyToGroupMessage obtain(String operatorUserId, String operation, String data, String message) {
        // extra is not set here and stays null, so encode leaves it out for an instance made this
        // way.
        SysNotifyToGroupMessage mugCode = new SysNotifyToGroupMessage();
        mugCode.operatorUserId = operatorUserId;
        mugCode.operation = operation;
        mugCode.data = data;
        mugCode.message = message;
        return mugCode;
    }

    /**
     * Decodes UTF-8 JSON. Unlike the other message types here, every string key is read with
     * optString, so an absent key sets the field to an empty string rather than leaving it null.
     */
    public SysNotifyToGroupMessage(byte[] data)
    {
        String jsonStr = null;
        try
        {
            jsonStr = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        try
        {
            JSONObject jsonHead = new JSONObject(jsonStr);
            setOperatorUserId(jsonHead.optString("operatorUserId"));
            setOperation(jsonHead.optString("operation"));
            setData(jsonHead.optString("data"));
            setMessage(jsonHead.optString("message"));
            setExtra(jsonHead.optString("extra"));
            // getJSONObject throws JSONException when user is not an object; it is the last step,
            // so the string fields are already set when the exception is logged.
            if (jsonHead.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonHead.getJSONObject("user")));
        }
        catch (JSONException e)
        {
            RLog.e("JSONException", e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        // operatorUserId and operation are written even when empty; org.json's put drops the key
        // when the value is null, and the decoder then reads it back as an empty string.
        try {
            jsonObj.put("operatorUserId", operatorUserId);
            jsonObj.put("operation", operation);
            if(!TextUtils.isEmpty(data))
                jsonObj.put("data", data);
            if(!TextUtils.isEmpty(message))
                jsonObj.put("message", message);
            if(!TextUtils.isEmpty(getExtra()))
                jsonObj.put("extra", getExtra());

            // User info is added only when the content has one to give.
            if(getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        // bytes stays null only if UTF-8 were unsupported, in which case the stack trace is
        // printed and null is returned.
        byte[] bytes = null;
        try {
            bytes = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public int flag() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public String getOperation() {
        return operation;
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }


    /**
     * Order must match the Parcel constructor: operator, operation, data, message, extra, then
     * user info read back as a UserInfo.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, operatorUserId);
        ParcelUtils.writeToParcel(dest, operation);
        ParcelUtils.writeToParcel(dest, data);
        ParcelUtils.writeToParcel(dest, message);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public SysNotifyToGroupMessage(Parcel in) {
        operatorUserId = ParcelUtils.readFromParcel(in);
        operation = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
        message = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }
    public static final Creator<SysNotifyToGroupMessage> CREATOR = new Creator() {

        @Override
        public SysNotifyToGroupMessage createFromParcel(Parcel source) {
            return new SysNotifyToGroupMessage(source);
        }

        @Override
        public SysNotifyToGroupMessage[] newArray(int size) {
            return new SysNotifyToGroupMessage[size];
        }
    };
}
