/*
 * Carries a receipt-style message as message content: a receipt id, a group, a sender, receivers,
 * content, extra text, an integer type and optional user info. The byte-array constructor parses
 * the JSON that encode writes, with the keys ackId and groupId mapping to mReceiptID and mGroupID.
 * The Parcel constructor reads the fields in the same order that writeToParcel writes them, ending
 * with the user info. ReceiptType lists the four type values, and isReceipt and isReminder test
 * the type against two of them.
 */
package io.rong.message;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ReceiptMessage extends MessageContent {

    /**
     * This is the type name returned by value().
     */
    private static final String MSG_TAG = "Echat:ReceiptMsg";

    protected String mReceiptID;
    protected String mGroupID;
    protected String mSender;
    /**
     * Slots are filled by addReceiver, which writes into the existing array and never grows it.
     */
    protected String[] mReceivers;
    protected String mContent;
    protected String extra;
    protected int type;

    public static class ReceiptType {
        public static final int Normal = 0;
        public static final int Reminder = 1;
        public static final int Meeting = 2;
        public static final int Vote = 3;

        /**
         * Returns true only for 0 through 3; for example, 4 or -1 gives false.
         */
        public static boolean isSupportType(int type) {
            return type == Normal || type == Reminder || type == Meeting || type == Vote;
        }
    }

    protected ReceiptMessage(String id, String group, String sender, String[] receiver, String content, String extra, int type) {
        mReceiptID = id;
        mGroupID = group;
        mSender = sender;
        mReceivers = receiver;
        mContent = content;
        this.extra = extra;
        this.type = type;
    }

    /**
     * This is a static factory that passes its arguments to the fields unchanged, so the receivers
     * array is stored by reference.
     */
    public static ReceiptMessage obtain(String id, String group, String sender, String[] receiver, String content,String extra, int type) {
        return new ReceiptMessage(id, group, sender, receiver, content, extra, type);
    }

    public String getGroup() {
        return mGroupID;
    }

    public String getReceiptID() {
        return mReceiptID;
    }

    public String getSender() {
        return mSender;
    }

    public String[] getReceivers() {
        return mReceivers;
    }

    public String getContent() {
        return mContent;
    }

    public String getExtra() {
        return extra;
    }

    public int getType() {
        return type;
    }

    public boolean isReceipt() {
        return type == ReceiptType.Normal;
    }

    public boolean isReminder() {
        return type == ReceiptType.Reminder;
    }

    public void setGroupID(String groupID) {
        mGroupID = groupID;
    }

    public void setReceiptID(String receiptID) {
        mReceiptID = receiptID;
    }

    /**
     * A null userID leaves the slot unchanged. The array must already exist and the index must lie
     * within its length.
     */
    public void addReceiver(String userID, int index) {
        if (userID != null) {
            mReceivers[index] = userID;
        }
    }

    public void setReceivers(String[] reveivers) {
        mReceivers = reveivers;
    }

    public void setSender(String sender) {
        mSender = sender;
    }


    public void setContent(String content) {
        mContent = content;
    }


    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Decodes the bytes with the platform default charset, the same one encode uses for getBytes,
     * and sets only the fields whose keys are present. A parse error is logged before any field is
     * set, so type stays 0, which isReceipt treats as Normal.
     */
    public ReceiptMessage(byte[] data) {

        String jsonStr = new String(data);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.optJSONObject("user")));
            }
            if (jsonObj.has("ackId")) {
                setReceiptID(jsonObj.optString("ackId"));
            }
            if (jsonObj.has("groupId")) {
                setGroupID(jsonObj.optString("groupId"));
            }
            if (jsonObj.has("sender")) {
                setSender(jsonObj.optString("sender"));
            }
            if (jsonObj.has("receivers")) {
                JSONArray r = jsonObj.optJSONArray("receivers");
                // An absent, non-array or empty receivers value leaves mReceivers as it was, which
                // is null on this path. A two-element array such as ["u1","u2"] allocates a
                // String[2] and stores u1 at index 0 and u2 at index 1.
                if (r != null && r.length() > 0) {
                    if (mReceivers == null) {
                        mReceivers = new String[r.length()];
                    }
                    for (int loop = 0; loop < r.length(); loop++) {
                        addReceiver(r.optString(loop), loop);
                    }
                }
            }
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }
            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }
            if (jsonObj.has("type")) {
                setType(jsonObj.optInt("type"));
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型
     *
     * @return 一个标志位，表明Parcelable对象特殊对象类型集合的排列。
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将类的数据写入外部提供的 Parcel 中
     *
     * @param out  对象写入的 Parcel。
     * @param flag 对象如何被写入的附加标志
     */
    @Override
    public void writeToParcel(Parcel out, int flag) {
        // This order is the contract with the Parcel constructor: receipt id, group, sender,
        // receivers, content, extra, type, then user info.
        out.writeString(getReceiptID());
        out.writeString(getGroup());
        out.writeString(getSender());
        out.writeStringArray(getReceivers());
        out.writeString(getContent());
        out.writeString(getExtra());
        out.writeInt(getType());
        ParcelUtils.writeToParcel(out, getUserInfo());
    }

    //Parcelable的对象，必须要有一个对象名为：CREATOR，且对象属性是static、final
    public static final Parcelable.Creator<ReceiptMessage> CREATOR = new Parcelable.Creator<ReceiptMessage>() {
        public ReceiptMessage createFromParcel(Parcel source) {
            return new ReceiptMessage(source);
        }

        public ReceiptMessage[] newArray(int size) {
            return new ReceiptMessage[size];
        }
    };

    public ReceiptMessage(Parcel in) {
        mReceiptID = in.readString();
        mGroupID = in.readString();
        mSender = in.readString();
        // createStringArray pairs with writeStringArray and returns null when a null array was
        // written.
        mReceivers = in.createStringArray();
        mContent = in.readString();
        extra = in.readString();
        type = in.readInt();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * 将消息内容编码成json字符串，然后转成byte数组
     *
     * @return
     */
    @Override
    public byte[] encode() {
        // Null or empty strings are omitted, while receivers and type are always present. For
        // example, group "g1" with no sender, receivers, content, extra, user or receipt id yields
        // the keys groupId "g1", receivers [] and type 0.
        JSONObject timeMsgJsonObj = new JSONObject();

        try {
            if (!TextUtils.isEmpty(getGroup())) {
                timeMsgJsonObj.put("groupId", getGroup());
            }
            if (!TextUtils.isEmpty(mSender)) {
                timeMsgJsonObj.put("sender", mSender);
            }
            JSONArray receiverArr = new JSONArray();
            // A null mReceivers is written as an empty array.
            if (mReceivers != null) {
                for (int i = 0; i < mReceivers.length; i++) {
                    receiverArr.put(mReceivers[i]);
                }
            }
            // The array passed here is never null, so the receivers key is always added, even when
            // the array is empty.
            timeMsgJsonObj.putOpt("receivers", receiverArr);
            if (!TextUtils.isEmpty(mContent)) {
                timeMsgJsonObj.put("content", mContent);
            }
            if (!TextUtils.isEmpty(getExtra())) {
                timeMsgJsonObj.put("extra",getExtra());
            }
            timeMsgJsonObj.put("type", getType());

            if (getJSONUserInfo() != null) {
                timeMsgJsonObj.putOpt("user", getJSONUserInfo());
            }
            if (!TextUtils.isEmpty(getReceiptID())) {
                timeMsgJsonObj.put("ackId", getReceiptID());
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return timeMsgJsonObj.toString().getBytes();
    }

    /**
     * Builds the user JSON with an "id" key, adding "name" only when it is non-empty and
     * "portrait" only when the portrait Uri is non-null. Returns null when userInfo or its id is
     * null. A put failure is logged and the partly filled object is returned.
     */
    public JSONObject getJSONUserInfo(UserInfo userInfo) {
        JSONObject userJsonObj = null;
        if (userInfo != null && userInfo.getUserId() != null) {
            userJsonObj = new JSONObject();
            try {
                userJsonObj.put("id", userInfo.getUserId());
                if (!TextUtils.isEmpty(userInfo.getName())) {
                    userJsonObj.put("name", userInfo.getName());
                }
                if (userInfo.getPortraitUri() != null) {
                    userJsonObj.put("portrait", userInfo.getPortraitUri());
                }
            } catch (JSONException e) {
                RLog.e("JSONException", e.getMessage());
            }
        }

        return userJsonObj;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public int flag() {
        return 3;
    }
}
