/*
 * Custom Rong IM message that carries a receipt or reminder notice from a sender to a list of
 * receivers in a group. It travels in two forms: a JSON byte payload built by encode and read back
 * by the byte[] constructor, and an Android Parcel written by writeToParcel and read by the Parcel
 * constructor through ReceiptMessageCreator. In the JSON form, the receipt id is stored under the
 * key "ackId", and empty string fields are left out. The type field tells the two kinds apart: 0
 * is a receipt, 1 is a reminder, and any other value is neither.
 */
package cn.norvavio.work.echat.message;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.RLog;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ReceiptMessage extends MessageContent {
    private static final String MSG_TAG = "Echat:ReceiptMsg";


    /**
     * Used by the Parcelable framework to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ReceiptMessage> CREATOR = new ReceiptMessageCreator();

    protected String mReceiptID;
    protected String mGroupID;
    protected String mSender;
    protected String[] mReceivers;
    protected String mContent;
    protected String extra;
    protected int type;

    /**
     * Fields must be read in exactly the order writeToParcel writes them (receipt id, group,
     * sender, receivers, content, extra, type), or every later field shifts.
     */
    public ReceiptMessage(Parcel in) {
        this.mReceiptID = in.readString();
        this.mGroupID = in.readString();
        this.mSender = in.readString();

        this.mReceivers = in.createStringArray();

        this.mContent = in.readString();
        this.extra = in.readString();
        this.type = in.readInt();
    }

    protected ReceiptMessage(String msgId, String groupId, String sender, String[] receivers, String content, String extra, int type) {

        this.mReceiptID = msgId;
        this.mGroupID = groupId;
        this.mSender = sender;
        this.mReceivers = receivers;

        this.mContent = content;
        this.extra = extra;
        this.type = type;

    }


    /**
     * Decodes the payload produced by encode; both sides use the platform default charset. Keys
     * missing from the JSON leave their fields at null or 0.
     */
    public ReceiptMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("user")) {
                // User info is decoded by the base class helper and attached to this message.
                this.setUserInfo(this.parseJsonToUserInfo(jsonObj.optJSONObject("user")));
            }
            if (jsonObj.has("ackId")) {
                this.setReceiptID(jsonObj.optString("ackId"));
            }
            if (jsonObj.has("groupId")) {
                this.setGroupID(jsonObj.optString("groupId"));
            }
            if (jsonObj.has("sender")) {
                this.setSender(jsonObj.optString("sender"));
            }
            if (jsonObj.has("receivers")) {
                JSONArray jsonReceivers = jsonObj.optJSONArray("receivers");
                if (jsonReceivers != null && jsonReceivers.length() > 0) {
                    // On a fresh instance mReceivers is always null here, so the array is sized
                    // exactly to the JSON array, e.g. three receivers give a String[3].
                    if (mReceivers == null) {
                        mReceivers = new String[jsonReceivers.length()];
                    }
                    for (int i = 0; i < jsonReceivers.length(); i++) {
                        // The JSON position becomes the array slot, keeping the receiver order.
                        this.addReceiver(jsonReceivers.optString(i), i);
                    }
                }

            }
            if (jsonObj.has("content")) {
                this.setContent(jsonObj.optString("content"));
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


    public static ReceiptMessage obtain(String msgId, String groupId, String sender, String[] receivers, String content, String extra, int type) {
        return new ReceiptMessage(msgId, groupId, sender, receivers, content, extra, type);
    }

    /**
     * position must lie inside the existing mReceivers array; a null receiver leaves that slot
     * unchanged.
     */
    public void addReceiver(String receiver, int position) {
        if (receiver != null) {
            this.mReceivers[position] = receiver;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        // Only non-empty strings are written, but "type" is always present, so a decoded message
        // keeps its kind even when every text field is empty.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.getGroup())) {
                json.put("groupId", this.getGroup());
            }
            if (!TextUtils.isEmpty(mSender)) {
                json.put("sender", mSender);
            }
            JSONArray jsonReceivers = new JSONArray();

            // A null or empty mReceivers is still written as "receivers": [].
            if (this.mReceivers != null) {
                for (int i = 0; i < this.mReceivers.length; i++) {
                    jsonReceivers.put(this.mReceivers[i]);
                }
            }
            // Receivers are written even when empty, so decoding always finds the key but skips
            // the empty array and leaves mReceivers null.
            json.putOpt("receivers", jsonReceivers);

            if (!TextUtils.isEmpty(mContent)) {
                json.put("content", mContent);
            }

            if (!TextUtils.isEmpty(this.getExtra())) {
                json.put("extra", this.getExtra());
            }

            json.put("type", this.getType());

            // The user info is converted to JSON by the base class; nothing is written when it
            // returns null.
            if (this.getJSONUserInfo() != null) {
                json.putOpt("user", this.getJSONUserInfo());
            }

            if (!TextUtils.isEmpty(getReceiptID())) {
                json.put("ackId", getReceiptID());
            }

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        return json.toString().getBytes();
    }

    @Override
    public int flag() {
        return 3;
    }

    public String getContent() {
        return this.mContent;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getGroup() {
        return this.mGroupID;
    }

    /**
     * Returns null unless the user has an id; name and portrait are added only when present, so a
     * user with only an id encodes as {"id": ...}.
     */
    public JSONObject getJSONUserInfo(UserInfo userinfo) {
        JSONObject json = null;
        if (userinfo != null && userinfo.getUserId() != null) {
            json = new JSONObject();

            try {
                json.put("id", userinfo.getUserId());
                if (!TextUtils.isEmpty(userinfo.getName())) {
                    json.put("name", userinfo.getName());
                }

                if (userinfo.getPortraitUri() != null) {
                    json.put("portrait", userinfo.getPortraitUri());
                }
            } catch (JSONException e) {
                RLog.e("JSONException", e.getMessage());
            }
        }

        return json;
    }

    public String getReceiptID() {
        return this.mReceiptID;
    }

    public String[] getReceivers() {
        return this.mReceivers;
    }

    public String getSender() {
        return this.mSender;
    }

    public int getType() {
        return type;
    }

    /**
     * Type 0 marks a receipt.
     */
    public boolean isReceipt() {
        return type == 0;
    }

    /**
     * Type 1 marks a reminder; other type values make both checks false.
     */
    public boolean isReminder() {
        return type == 1;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGroupID(String groupID) {
        this.mGroupID = groupID;
    }

    public void setReceiptID(String receiptID) {
        this.mReceiptID = receiptID;
    }

    public void setReceivers(String[] receivers) {
        this.mReceivers = receivers;
    }

    public void setSender(String sender) {
        this.mSender = sender;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public String value() {
        // Returns the fixed tag, the same value for every instance.
        return MSG_TAG;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getReceiptID());
        dest.writeString(this.getGroup());
        dest.writeString(this.getSender());
        // The receivers array may be null here, and the Parcel constructor reads it back with
        // createStringArray.
        dest.writeStringArray(this.getReceivers());
        dest.writeString(this.getContent());
        dest.writeString(this.getExtra());
        dest.writeInt(this.getType());
    }
}
