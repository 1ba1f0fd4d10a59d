/*
 * Holds one of two message types, ATTEMPT (0x100, 256) or HANDSHAKE (0x101, 257), plus the
 * organizer and an int chat id, and shakeHands() moves ATTEMPT to HANDSHAKE. The three fields
 * travel as UTF-8 JSON through encode and the byte[] constructor, and in one fixed order through
 * writeToParcel and the Parcel constructor.
 */
package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class HandshakeMessage extends MessageContent {

    public static final int ATTEMPT = 0x100;
    public static final int HANDSHAKE = 0X101;

    private String chatOrganizer;
    /**
     * Starts at 0, which matches neither ATTEMPT nor HANDSHAKE, so isAttempMessage and
     * isShakeHandMessage both return false until a type is set.
     */
    private int messageType = 0;
    private int chatUUID;

    private static final String MSG_TAG = "ECHAT:Handshake";

    /**
     * Reads organizer, type and chat id in the order writeToParcel writes them; changing one side
     * alone misreads every later field.
     */
    public HandshakeMessage(Parcel in) {
        chatOrganizer = ParcelUtils.readFromParcel(in);
        messageType = ParcelUtils.readIntFromParcel(in);
        chatUUID = ParcelUtils.readIntFromParcel(in);
    }

    /**
     * 构造函数。
     *
     * @param chatOrganizer 会话发起方。
     * @param messageType   消息类型（ATTEMPT 或 HANDSHAKE）。
     * @param chatUUID      会话 UUID。
     */
    public HandshakeMessage(String chatOrganizer, int messageType, int chatUUID) {
        this.chatOrganizer = chatOrganizer;
        this.messageType = messageType;
        this.chatUUID = chatUUID;
    }

    public HandshakeMessage(byte[] data) {

        String jsonStr = null;

        try {
            // Every Java platform must support UTF-8, so the empty catch is not reached in
            // practice.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // optString and optInt fall back to "" and 0, so missing keys give an empty organizer
            // and type 0 rather than an exception. A null organizer comes back as "", because
            // JSONObject.put drops a key whose value is null.
            chatOrganizer = jsonObj.optString("chatOrganizer");
            messageType = jsonObj.optInt("messageType");
            chatUUID = jsonObj.optInt("chatUUID");
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }


    }

    public static HandshakeMessage createHandshakeMessage(String chatOrganizer, int messageType, int chatUUID) {
        return new HandshakeMessage(chatOrganizer, messageType, chatUUID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        byte[] data;
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("chatOrganizer", chatOrganizer);
            jsonObj.put("messageType", messageType);
            jsonObj.put("chatUUID", chatUUID);
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }

        try {
            data = jsonObj.toString().getBytes("UTF-8");
            return data;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 were unsupported, so callers see null only in that case.
        return null;
    }

    @Override
    public int flag() {
        return 0;
    }

    public String getChatOrganizer() {
        return chatOrganizer;
    }

    public int getChatUUID() {
        return chatUUID;
    }

    public int getMessageType() {
        return messageType;
    }

    public boolean isAttempMessage() {
        return this.messageType == ATTEMPT;
    }

    public boolean isShakeHandMessage() {
        return this.messageType == HANDSHAKE;
    }

    /**
     * One-way step: ATTEMPT (256) becomes HANDSHAKE (257) and the call returns true. A second
     * call, or a call on type 0 or 257, changes nothing and returns false.
     */
    public boolean shakeHands() {
        if (this.messageType == ATTEMPT) {
            this.messageType = HANDSHAKE;
            return true;
        }
        return false;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    public static final Parcelable.Creator<HandshakeMessage> CREATOR = new Parcelable.Creator<HandshakeMessage>() {

        public HandshakeMessage createFromParcel(Parcel source) {
            return new HandshakeMessage(source);
        }

        public HandshakeMessage[] newArray(int size) {
            return new HandshakeMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.chatOrganizer);
        ParcelUtils.writeToParcel(dest, this.messageType);
        ParcelUtils.writeToParcel(dest, this.chatUUID);
    }
}
