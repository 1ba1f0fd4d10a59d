/*
 * Carries a cloud-file rename event whose JSON payload holds an optional "old_file" object on top
 * of what the parent CloudFileMessage handles. The byte constructor decodes that object from the
 * raw payload, and encode adds it back onto the parent's JSON. The Parcel constructor and
 * writeToParcel carry the same extra field after the parent's parcel data. Both sides must keep
 * that order: parent state first, then old_file.
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.echat.message.OldFileInfo;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class CloudFileRenameMessage extends CloudFileMessage {
    private static final String MSG_TAG = "WPS:Drive:FileRenameMsg";
    /**
     * Details of the file before the rename, read from "old_file". It stays null if either parse
     * step throws, and encode then leaves the key out.
     */
    OldFileInfo old_file;

    public CloudFileRenameMessage(byte[] data) {
        // The parent constructor gets the bytes first, then the same payload is decoded again here
        // to pick out old_file.
        super(data);
        // Uses the platform default charset, the same one encode uses when turning the JSON text
        // back into bytes.
        String jsonStr = new String(data);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonStr);
            // optJSONObject returns null instead of throwing when "old_file" is missing or is not
            // an object.
            old_file = OldFileInfo.parseJsonToObeject(jsonObj.optJSONObject("old_file"));
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        } catch (Throwable e1) {
            // Any other failure, including one thrown inside parseJsonToObeject, is logged and
            // swallowed, so the message is still built, with old_file left null.
            Log.e("Exception", "OldFileInfo parseJsonToObeject error!", e1);
        }
    }

    @Override
    public void setFile(CloudFileInfo file) {
        super.setFile(file);
    }

    @Override
    public CloudFileInfo getFile() {
        return super.getFile();
    }

    @Override
    public void setEvent_type(String event_type) {
        super.setEvent_type(event_type);
    }

    @Override
    public String getEvent_type() {
        return super.getEvent_type();
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
    }

    @Override
    public String getContent() {
        return super.getContent();
    }

    @Override
    public byte[] encode() {
        // Starts from the JSON object the parent builds so its fields are kept, then adds old_file
        // on top.
        JSONObject jsonObj = super.getJsonObject();
        byte[] data = null;
        try {
            // The key is written only when old_file is set, so a message decoded without it also
            // encodes without it.
            if (old_file != null) {
                jsonObj.putOpt("old_file", old_file.getJsonObject());
            }
            data = jsonObj.toString().getBytes();
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        // Stays null if building the JSON threw, so callers get null instead of bytes.
        return data;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public CloudFileRenameMessage(Parcel in) {
        super(in);
        // Must run after super(in) because writeToParcel writes the parent state before old_file;
        // reading in any other order would take values from the wrong positions.
        old_file = ParcelUtils.readFromParcel(in, OldFileInfo.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeToParcel(dest, old_file);
    }

    public static final Parcelable.Creator<CloudFileRenameMessage> CREATOR = new Parcelable.Creator<CloudFileRenameMessage>() {

        @Override
        public CloudFileRenameMessage createFromParcel(Parcel source) {
            return new CloudFileRenameMessage(source);
        }

        @Override
        public CloudFileRenameMessage[] newArray(int size) {
            return new CloudFileRenameMessage[size];
        }
    };


    @Override
    public int flag() {
        // Same flag value 3 as the shift-delete, shift-in, shift-out and update messages.
        return 3;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public String toString() {
        return "CloudFileRenameMessage{" + super.toString() + "old_file=" + old_file + "}";
    }

    @Override
    public void setRequest_id(String request_id) {
        super.setRequest_id(request_id);
    }

    @Override
    public String getRequest_id() {
        return super.getRequest_id();
    }

    @Override
    public void setEventid(int eventid) {
        super.setEventid(eventid);
    }

    @Override
    public int getEventid() {
        return super.getEventid();
    }

    @Override
    public boolean isNeedDisplay() {
        // Shown only when ChannelUtils.isPrivatisationChannel() returns false.
        return !ChannelUtils.isPrivatisationChannel();
    }
}
