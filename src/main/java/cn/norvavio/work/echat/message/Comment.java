package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "comment" object of a cloud-file comment message: its id and text.
 */
public class Comment implements Parcelable {
    private String id;
    private String content;

    public Comment(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public Comment(Parcel in) {
        id = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
    }

    /**
     * A null object gives null.
     */
    public static Comment parseJsonToObeject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return new Comment(jsonObject.optString("id", null), jsonObject.optString("content", null));
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", id);
            jsonObject.putOpt("content", content);
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, id);
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
