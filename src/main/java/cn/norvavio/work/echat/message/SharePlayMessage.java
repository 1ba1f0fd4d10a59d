package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屏幕共享消息：content 为共享的访问地址，extra 为共享的文件名。
 */
public class SharePlayMessage extends MessageContent {
    private static final String MSG_TAG = "WPS:SharePlayMsg";

    private String content;
    private String extra;

    public static SharePlayMessage obtain(String content, String extra) {
        SharePlayMessage message = new SharePlayMessage();
        message.content = content;
        message.extra = extra;
        return message;
    }

    private SharePlayMessage() {
    }

    private SharePlayMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    public SharePlayMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            content = jsonObj.optString("content", null);
            extra = jsonObj.optString("extra", null);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("content", content);
            jsonObj.putOpt("extra", extra);
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public int flag() {
        return 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Parcelable.Creator<SharePlayMessage> CREATOR = new Parcelable.Creator<SharePlayMessage>() {
        public SharePlayMessage createFromParcel(Parcel source) {
            return new SharePlayMessage(source);
        }

        public SharePlayMessage[] newArray(int size) {
            return new SharePlayMessage[size];
        }
    };
}
