/*
 * Carries a link card with four strings: title, text, picture URL and message URL. encode writes
 * them as UTF-8 JSON and the byte[] constructor reads them back. writeToParcel and the private
 * Parcel constructor, which is reached through CREATOR, copy them in a fixed order.
 */
package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 链接消息。
 * <p>
 * 包含标题、文本、图片地址和消息地址。
 */
public class LinkMessage extends MessageContent {
    /**
     * Package-private, so other classes in this package can read and write these fields directly
     * without the setters.
     */
    String title;
    String text;
    String picUrl;
    String messageUrl;

    private static final String MSG_TAG = "WPS:LinkMsg";

    /**
     * Reads title, text, picUrl and messageUrl in the order writeToParcel writes them.
     */
    private LinkMessage(Parcel in) {
        this.title = ParcelUtils.readFromParcel(in);
        this.text = ParcelUtils.readFromParcel(in);
        this.picUrl = ParcelUtils.readFromParcel(in);
        this.messageUrl = ParcelUtils.readFromParcel(in);
    }

    /**
     * Sets only the keys present in the JSON, so absent keys leave fields null. Malformed JSON is
     * printed and leaves every field null, since the JSONObject constructor throws before any
     * setter runs.
     */
    public LinkMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if(jsonObj.has("title"))
                setTitle(jsonObj.optString("title"));
            if(jsonObj.has("text"))
                setText(jsonObj.optString("text"));
            if(jsonObj.has("picUrl"))
                setPicUrl(jsonObj.optString("picUrl"));
            if(jsonObj.has("messageUrl"))
                setMessageUrl(jsonObj.optString("messageUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Empty and null fields are both left out, so a round trip turns "" into null: a message whose
     * fields are all "" encodes to {} and decodes with every getter returning null.
     */
    @Override
    public byte[] encode() {
        byte[] data = null;
        JSONObject jsonObj = new JSONObject();

        try {
            if (!TextUtils.isEmpty(getTitle()))
                jsonObj.put("title", getTitle());
            if (!TextUtils.isEmpty(getText()))
                jsonObj.put("text", getText());
            if (!TextUtils.isEmpty(getPicUrl()))
                jsonObj.put("picUrl", getPicUrl());
            if (!TextUtils.isEmpty(getMessageUrl()))
                jsonObj.put("messageUrl", getMessageUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // UTF-8 matches the decoding in the byte[] constructor; data stays null only if UTF-8
            // were unsupported, which the Java platform rules out.
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public int flag() {
        return 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }


    public static final Parcelable.Creator<LinkMessage> CREATOR = new Parcelable.Creator<LinkMessage>() {

        public LinkMessage createFromParcel(Parcel source) {
            return new LinkMessage(source);
        }

        public LinkMessage[] newArray(int size) {
            return new LinkMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field.
        ParcelUtils.writeToParcel(dest, this.title);
        ParcelUtils.writeToParcel(dest, this.text);
        ParcelUtils.writeToParcel(dest, this.picUrl);
        ParcelUtils.writeToParcel(dest, this.messageUrl);
    }
}
