package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MsgTag;
import io.rong.message.MessageHandler;

/**
 * Stand-in for the RongCloud IM SDK's message content: each type encodes itself to bytes (JSON),
 * decodes through its (byte[]) constructor, and tells its object name and flags through MsgTag.
 */
public abstract class MessageContent implements MsgTag, Parcelable {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    @Override
    public String value() {
        return null;
    }

    @Override
    public int flag() {
        return ISCOUNTED;
    }

    @Override
    public Class<? extends MessageHandler> messageHandler() {
        return null;
    }

    /** Whether a reply may quote this content (no by default). */
    public boolean canReference() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the encoded body; each type's CREATOR reads it back through its (byte[]) constructor. */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    /** The words history search finds this content by (none by default). */
    public java.util.List<String> getSearchableWord() {
        return null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo info) {
        mentionedInfo = info;
    }

    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            json.putOpt("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) {
                json.put("portrait", userInfo.getPortraitUri().toString());
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null || !json.has("id")) {
            return null;
        }
        String portrait = json.optString("portrait", null);
        return new UserInfo(json.optString("id"), json.optString("name", null), portrait == null ? null : Uri.parse(portrait));
    }

    /** Writes the mention (if any) into an encoded JSON object. */
    protected void putMentionedInfo(JSONObject json) throws JSONException {
        if (mentionedInfo != null) {
            json.put("mentionedInfo", mentionedInfo.toJson());
        }
    }

    /** Reads back what putMentionedInfo wrote. */
    protected void readMentionedInfo(JSONObject json) {
        if (json.has("mentionedInfo")) {
            mentionedInfo = MentionedInfo.fromJson(json.optJSONObject("mentionedInfo"));
        }
    }
}
