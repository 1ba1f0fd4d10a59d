/*
 * Carries a call status notice as chat message content: a numeric type, a connection state from
 * VoipState, a call time, an inviter id and extra, plus user info held by the content base. obtain
 * builds it, with an overload that sets the time to 0; encode and the byte[] constructor convert
 * it to and from JSON; writeToParcel pairs with the Parcel constructor.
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
public class VoipNotifyMessage extends MessageContent {
    private final static String MSG_TAG = "Echat:VoipNotifyMsg";

    /**
     * 行为类型
     */
    private int type = 257;
    /**
     * voip连接状态
     */
    private int connectType = VoipState.CONNECTION_DONE;

    private long voipTime;

    private String inviterID;

    private String extra;

    /**
     * extra stays null here.
     */
    public VoipNotifyMessage(int type, int connectType, long voipTime, String inviterID) {
        this.type = type;
        this.voipTime = voipTime;
        this.connectType = connectType;
        this.inviterID = inviterID;
    }

    /**
     * Reads type, connectType, voipTime, extra, then inviterID, with extra before inviterID as
     * writeToParcel writes them. User info is not part of the parcel form.
     */
    public VoipNotifyMessage(Parcel in) {
        this.type = in.readInt();
        this.connectType = in.readInt();
        this.voipTime = in.readLong();
        this.extra = in.readString();
        this.inviterID = in.readString();
    }

    /**
     * Decodes JSON in the platform default charset and applies each key only when present, so
     * missing keys keep type at 257 and connectType at VoipState.CONNECTION_DONE. A JSONException
     * is logged, leaving fields set before it.
     */
    public VoipNotifyMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("user")) {
                this.setUserInfo(this.parseJsonToUserInfo(jsonObj.optJSONObject("user")));
            }
            if (jsonObj.has("type")) {
                this.setType(jsonObj.optInt("type"));
            }
            if (jsonObj.has("connectType")) {
                this.setConnectType(jsonObj.optInt("connectType"));
            }
            if (jsonObj.has("voipTime")) {
                this.setVoipTime(jsonObj.optLong("voipTime"));
            }
            if (jsonObj.has("inviterID")) {
                this.setInviterID(jsonObj.optString("inviterID"));
            }
            if (jsonObj.has("extra")) {
                this.setExtra(jsonObj.optString("extra"));
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    public long getVoipTime() {
        return voipTime;
    }

    public static VoipNotifyMessage obtain(int type, int connectType, long voipTime, String inviterID) {
        return new VoipNotifyMessage(type, connectType, voipTime, inviterID);
    }

    /**
     * Same as the four-argument obtain with voipTime 0; for example obtain(t,
     * VoipState.TARGET_REFUSE, id) gives voipTime 0 and connectType 3.
     */
    public static VoipNotifyMessage obtain(int type, int connectType, String inviterID) {
        return new VoipNotifyMessage(type, connectType, 0L, inviterID);
    }

    public void setVoipTime(long voipTime) {
        this.voipTime = voipTime;
    }

    public String getInviterID() {
        return inviterID;
    }

    public void setInviterID(String inviterID) {
        this.inviterID = inviterID;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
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

    public static final Creator<VoipNotifyMessage> CREATOR = new Creator<VoipNotifyMessage>() {

        @Override
        public VoipNotifyMessage createFromParcel(Parcel source) {
            return new VoipNotifyMessage(source);
        }

        @Override
        public VoipNotifyMessage[] newArray(int size) {
            return new VoipNotifyMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * type, connectType and voipTime are always written; extra and inviterID only when non-empty,
     * and user only when set.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("type", this.getType());
            jsonObj.put("connectType", this.getConnectType());
            jsonObj.put("voipTime", this.getVoipTime());
            if (!TextUtils.isEmpty(this.getExtra())) {
                jsonObj.put("extra", this.getExtra());
            }
            if (!TextUtils.isEmpty(this.getInviterID())) {
                jsonObj.put("inviterID", this.getInviterID());
            }
            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        return jsonObj.toString().getBytes();
    }

    /**
     * Unlike VoipMessage, which returns 0, this content reports flag 1.
     */
    @Override
    public int flag() {
        return 1;
    }


    @Override
    public String value() {
        return MSG_TAG;
    }


    /**
     * Order must match the Parcel constructor: extra is written before inviterID.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getType());
        dest.writeInt(this.getConnectType());
        dest.writeLong(this.getVoipTime());
        dest.writeString(this.getExtra());
        dest.writeString(this.getInviterID());
    }
}
