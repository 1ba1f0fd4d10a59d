/*
 * Extends the cloud-file message with a Comment, which it carries alongside the base fields in
 * both the JSON form and the parcel form. When decoding from bytes, the base constructor fills the
 * shared fields first, and then the same JSON is parsed again for its "comment" object. Encoding
 * starts from the base getJsonObject and adds that key. In the parcel, the base fields come first
 * and the comment comes last, so reads must keep that order.
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.norvavio.work.echat.message.Comment;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class CloudFileCommentMessage extends CloudFileMessage {

    private final static String MSG_TAG = "WPS:Drive:FileCommentMsg";

    private Comment comment;

    public static final Parcelable.Creator<CloudFileCommentMessage> CREATOR = new Parcelable.Creator<CloudFileCommentMessage>() {

        @Override
        public CloudFileCommentMessage createFromParcel(final Parcel source) {
            return new CloudFileCommentMessage(source);
        }

        @Override
        public CloudFileCommentMessage[] newArray(final int size) {
            return new CloudFileCommentMessage[size];
        }
    };

    /**
     * If the JSON can't be parsed here, the exception is logged and comment stays null. The base
     * fields keep whatever the base constructor managed to read.
     */
    public CloudFileCommentMessage(final byte[] data) {
        super(data);
        String jsonStr = new String(data);
        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            comment = Comment.parseJsonToObeject(jsonObject.optJSONObject("comment"));
        } catch (final JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * super(in) reads all base fields first, so the comment is read from the position where
     * writeToParcel put it, right after them.
     */
    public CloudFileCommentMessage(final Parcel in) {
        super(in);
        comment = ParcelUtils.readFromParcel(in, Comment.class);
    }

    @Override
    public int describeContents() {
        return super.describeContents();

    }

    @Override
    public byte[] encode() {
        final JSONObject jsonObj = super.getJsonObject();
        try {
            // A null comment means the key is left out of the payload entirely.
            if (comment != null) {
                jsonObj.putOpt("comment", comment.getJsonObject());
            }
            return jsonObj.toString().getBytes();
        } catch (final JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        // Reached only when a JSONException escapes, so callers get null instead of bytes.
        return null;
    }

    @Override
    public int flag() {
        return 3;
    }

    public Comment getComment() {
        return comment;
    }

    /**
     * Comment events are never shown, whatever the base rule would say about forwarding or event
     * type.
     */
    @Override
    public boolean isNeedDisplay() {
        return false;
    }


    /**
     * Goes through encode and then the byte constructor, so the copy is a CloudFileCommentMessage
     * whose fields, comment included, are freshly parsed.
     */
    @Override
    public CloudFileMessage shallowClone() {
        return new CloudFileCommentMessage(encode());
    }


    @Override
    public String toString() {
        return "CloudFileCommentMessage{" +
                super.toString() +
                "comment=" + comment +
                "}";
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeToParcel(dest, comment);
    }
}
