/*
 * Carries a receipt notification as chat message content: an operation type, group, receipt,
 * operator and sender ids, message text, extra, a numeric type and a list of receivers. The object
 * moves between three forms: obtain builds it directly, encode and the byte[] constructor map it
 * to and from JSON (the operator id travels under the key oprID), and writeToParcel with the
 * Parcel constructor copy it field by field. The parcel write and read orders must stay identical,
 * since Parcel values are positional.
 */
package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ReceiptNotifyMessage extends MessageContent {
    private static final String MSG_TAG = "Echat:ReceiptNotifyMsg";
    /**
     * 操作类型
     */
    private int mOprType;
    private String mGroupID;
    /**
     * 抄送给的人
     */
    protected String[] mReceivers;
    private String mReceiptID;
    private String mSenderID;
    private String mOperatorUserId;
    private String mMessage;
    private String mExtra;
    /**
     * Stays 0 when built from JSON that has no type key.
     */
    private int type = 0;

    /**
     * Reached only through obtain; mExtra is left null, and the receivers array is kept by
     * reference rather than copied, so later addReceiver calls write into the caller's array.
     */
    private ReceiptNotifyMessage(int oprType, String groupID, String receiptID, String operatorUserId, String senderID,
                                 String message, int type, String[] receivers) {
        this.mOprType = oprType;
        this.mGroupID = groupID;
        this.mReceiptID = receiptID;
        this.mOperatorUserId = operatorUserId;
        this.mSenderID = senderID;
        this.mMessage = message;
        this.mReceivers = receivers;
        this.type = type;
    }
    /**
     * Reads in exactly the order writeToParcel writes: oprType, group, receipt, operator, sender,
     * message, extra, type, then the receivers array last.
     */
    public ReceiptNotifyMessage(Parcel in) {
        this.mOprType = in.readInt();
        this.mGroupID = in.readString();
        this.mReceiptID = in.readString();
        this.mOperatorUserId = in.readString();
        this.mSenderID = in.readString();
        this.mMessage = in.readString();
        this.mExtra = in.readString();
        this.type = in.readInt();
        this.mReceivers = in.createStringArray();
    }

    /**
     * Decodes the JSON written by encode, using the platform default charset. Each key is applied
     * only when present, so missing keys keep the defaults (null strings, 0 for oprType and type).
     * A JSONException is logged, leaving whatever fields were set before the failure.
     */
    public ReceiptNotifyMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("oprType")) {
                this.setOprType(jsonObj.optInt("oprType"));
            }
            if (jsonObj.has("groupID")) {
                this.setGroupID(jsonObj.optString("groupID"));
            }
            if (jsonObj.has("receiptID")) {
                this.setReceiptID(jsonObj.optString("receiptID"));
            }
            if (jsonObj.has("oprID")) {
                this.setOperatorUserId(jsonObj.optString("oprID"));
            }
            if (jsonObj.has("senderID")) {
                this.setSenderID(jsonObj.optString("senderID"));
            }
            if (jsonObj.has("message")) {
                this.setMessage(jsonObj.optString("message"));
            }
            if (jsonObj.has("receivers")) {
                JSONArray jsonArray = jsonObj.optJSONArray("receivers");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // mReceivers is always null at this point in the constructor, so the array
                    // takes the JSON list length; three entries give a length-3 array filled at
                    // indexes 0, 1 and 2.
                    if (mReceivers == null) {
                        mReceivers = new String[jsonArray.length()];
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        this.addReceiver(jsonArray.optString(i), i);
                    }
                }
            }
            if (jsonObj.has("extra")) {
                this.setExtra(jsonObj.optString("extra"));
            }
            if (jsonObj.has("type")) {
                this.setType(jsonObj.optInt("type"));
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

    }
    /**
     * 获取实例
     *
     * @param oprType        操作类型
     * @param groupID        群组id
     * @param receiptID      回执id
     * @param operatorUserId 操作人
     * @param senderID       发送人
     * @param message        消息内容
     * @param type           消息类别
     * @param receivers      抄送给的人
     * @return 实例
     */
    public static ReceiptNotifyMessage obtain(int oprType, String groupID, String receiptID, String operatorUserId, String senderID, String message, int type, String[] receivers) {

        return new ReceiptNotifyMessage(oprType, groupID, receiptID, operatorUserId, senderID, message, type, receivers);
    }

    /**
     * Writes userId into slot index of the existing mReceivers array and skips null ids, leaving
     * that slot unchanged. The array must already be allocated and index must lie within its
     * length, or Java throws NullPointerException or ArrayIndexOutOfBoundsException.
     */
    public void addReceiver(String userId, int index) {
        if (userId != null) {
            mReceivers[index] = userId;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds JSON with oprType and type always present and each string field only when non-empty,
     * so an empty string and a null both decode back as null. The bytes use the platform default
     * charset, as the byte[] constructor does.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("oprType", this.mOprType);
            if (!TextUtils.isEmpty(this.mGroupID)) {
                jsonObj.put("groupID", this.mGroupID);
            }
            if (!TextUtils.isEmpty(this.mReceiptID)) {
                jsonObj.put("receiptID", this.mReceiptID);
            }
            if (!TextUtils.isEmpty(this.mOperatorUserId)) {
                jsonObj.put("oprID", this.mOperatorUserId);
            }
            if (!TextUtils.isEmpty(this.mSenderID)) {
                jsonObj.put("senderID", this.mSenderID);
            }
            if (!TextUtils.isEmpty(this.mMessage)) {
                jsonObj.put("message", this.mMessage);
            }
            // A null mReceivers yields an empty JSON array, which the byte[] constructor skips, so
            // mReceivers decodes back as null.
            JSONArray errUsers = new JSONArray();
            if (this.mReceivers != null) {
                for (int i = 0; i < this.mReceivers.length; i++) {
                    errUsers.put(this.mReceivers[i]);
                }
            }
            // putOpt skips only null values and errUsers is never null, so the receivers key is
            // always written.
            jsonObj.putOpt("receivers", errUsers);
            if (!TextUtils.isEmpty(this.mExtra)) {
                jsonObj.put("extra", this.mExtra);
            }
            jsonObj.put("type", this.type);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return jsonObj.toString().getBytes();
    }

    @Override
    public int flag() {
        return 3;
    }

    public String getExtra() {
        return this.mExtra;
    }

    public String getGroupID() {
        return mGroupID;
    }

    public String getMessage() {
        return this.mMessage;
    }

    public String getOperatorUserId() {
        return this.mOperatorUserId;
    }

    public int getOprType() {
        return this.mOprType;
    }

    public String getReceiptID() {
        return mReceiptID;
    }

    /**
     * Returns the internal array itself, so changes made by the caller show up in this message and
     * in what encode writes.
     */
    public String[] getReceivers() {
        return this.mReceivers;
    }

    public String getSenderID() {
        return this.mSenderID;
    }

    public int getType() {
        return type;
    }

    public void setExtra(String extra) {
        this.mExtra = extra;
    }

    public void setGroupID(String groupID) {
        this.mGroupID = groupID;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setOperatorUserId(String operatorUserId) {
        this.mOperatorUserId = operatorUserId;
    }

    public void setOprType(int oprType) {
        this.mOprType = oprType;
    }

    public void setReceiptID(String receiptID) {
        this.mReceiptID = receiptID;
    }

    public void setReceivers(String[] receivers) {
        this.mReceivers = receivers;
    }

    public void setSenderID(String senderID) {
        this.mSenderID = senderID;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    /**
     * Writes in the order the Parcel constructor reads. writeStringArray accepts a null array, and
     * createStringArray reads it back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mOprType);
        dest.writeString(this.mGroupID);
        dest.writeString(this.mReceiptID);
        dest.writeString(this.mOperatorUserId);
        dest.writeString(this.mSenderID);
        dest.writeString(this.mMessage);
        dest.writeString(this.mExtra);
        dest.writeInt(this.type);
        dest.writeStringArray(this.mReceivers);
    }

    public static final Creator<ReceiptNotifyMessage> CREATOR=new Creator<ReceiptNotifyMessage>() {
        @Override
        public ReceiptNotifyMessage createFromParcel(Parcel source) {
            return new ReceiptNotifyMessage(source);
        }

        @Override
        public ReceiptNotifyMessage[] newArray(int size) {
            return new ReceiptNotifyMessage[size];
        }
    };
}
