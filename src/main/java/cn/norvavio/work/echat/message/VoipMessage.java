/*
 * Carries call setup data as chat message content: a channel name, optional text and id, a numeric
 * type and an extra string, plus user info held by the content base. obtain or the three-argument
 * constructor build it, encode and the byte[] constructor convert it to and from JSON, and
 * writeToParcel pairs with the Parcel constructor.
 */
package cn.norvavio.work.echat.message;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class VoipMessage extends MessageContent {

    private final static String MSG_TAG = "Echat:VoipMsg";
    /**
     * 频道名称
     */
    private String channelName;
    /**
     * 可选的信息
     */
    private String optionalInfo;
    private int optionalID;
    /**
     * 行为类型
     */
    private int type = 257;
    private String extra;

    /**
     * optionalInfo and extra stay null until set.
     */
    public VoipMessage(String channelName, int optionalID, int type) {
        this.channelName = channelName;
        this.optionalID = optionalID;
        this.type = type;
    }

    /**
     * Decodes JSON in the platform default charset, applying each key only when present, so a
     * missing type key leaves the initial 257. optJSONObject returns null when user is not an
     * object, so null may reach parseJsonToUserInfo. A JSONException is logged and leaves any
     * fields already set.
     */
    public VoipMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("user")) {
                this.setUserInfo(this.parseJsonToUserInfo(jsonObj.optJSONObject("user")));
            }
            if (jsonObj.has("channelName")) {
                this.setChannelName(jsonObj.optString("channelName"));
            }
            if (jsonObj.has("optionalInfo")) {
                this.setOptionalInfo(jsonObj.optString("optionalInfo"));
            }
            if (jsonObj.has("optionalID")) {
                this.setOptionalID(jsonObj.optInt("optionalID"));
            }
            if (jsonObj.has("type")) {
                this.setType(jsonObj.optInt("type"));
            }
            if (jsonObj.has("extra")) {
                this.setExtra(jsonObj.optString("extra"));
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * Reads in writeToParcel's order: channel, optional info, optional id, type, extra. User info
     * is not part of the parcel form, so this constructor does not restore it.
     */
    public VoipMessage(Parcel in) {
        this.channelName = in.readString();
        this.optionalInfo = in.readString();
        this.optionalID = in.readInt();
        this.type = in.readInt();
        this.extra = in.readString();
    }

    public String getChannelName() {
        return channelName;
    }

    public int getOptionalID() {
        return optionalID;
    }

    public String getOptionalInfo() {
        return optionalInfo;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setOptionalID(int optionalID) {
        this.optionalID = optionalID;
    }

    public void setOptionalInfo(String optionalInfo) {
        this.optionalInfo = optionalInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The action argument becomes the type field.
     */
    public static VoipMessage obtain(String channelName, int optionalID, int action) {
        return new VoipMessage(channelName, optionalID, action);
    }

    public static final Creator<VoipMessage> CREATOR = new Creator<VoipMessage>() {

        @Override
        public VoipMessage createFromParcel(Parcel source) {
            return new VoipMessage(source);
        }

        @Override
        public VoipMessage[] newArray(int size) {
            return new VoipMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * optionalID and type are always written, strings only when non-empty and user only when set,
     * so the byte[] constructor leaves omitted strings null.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {

            if (!TextUtils.isEmpty(this.getChannelName())) {
                jsonObj.put("channelName", this.getChannelName());
            }
            if (!TextUtils.isEmpty(this.getOptionalInfo())) {
                jsonObj.put("optionalInfo", this.getOptionalInfo());
            }
            jsonObj.put("optionalID", this.getOptionalID());
            jsonObj.put("type", this.getType());
            if (!TextUtils.isEmpty(this.getExtra())) {
                jsonObj.put("extra", this.getExtra());
            }
            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        return jsonObj.toString().getBytes();
    }

    @Override
    public int flag() {
        return 0;
    }


    @Override
    public String value() {
        return MSG_TAG;
    }

    /**
     * Must stay in step with the Parcel constructor's read order; user info is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getChannelName());
        dest.writeString(this.getOptionalInfo());
        dest.writeInt(this.getOptionalID());
        dest.writeInt(this.getType());
        dest.writeString(this.getExtra());
    }
}
