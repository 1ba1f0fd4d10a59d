/*
 * Holds a file event's content text, event id, event type and CloudFileInfo, and converts it to
 * and from a JSON object and a Parcel. parseJsonToObeject reads the JSON keys into the public
 * constructor, and getJsonObject writes them back. writeToParcel and the protected constructor
 * copy the fields in one fixed order through ParcelUtils. Both JSON methods log numbered progress
 * markers under the "qingSDK" tag.
 */
package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.norvavio.work.echat.message.cloudfile.CloudFileInfo;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FileContent implements Parcelable {
    private String content;
    private int eventid;
    private String event_type;
    private CloudFileInfo file;

    /**
     * Missing keys give an empty content and event type and an eventid of 0. optJSONObject returns
     * null when file is absent or not an object, and that null goes to
     * CloudFileInfo.parseJsonToObeject.
     */
    public static FileContent parseJsonToObeject(JSONObject jsonObject) {
        Log.i("qingSDK", "FileContent  1");
        String content = jsonObject.optString("content");
        Log.i("qingSDK", "FileContent  2");
        int eventid = jsonObject.optInt("eventid");
        Log.i("qingSDK", "FileContent  3");
        String eventType = jsonObject.optString("event_type");
        Log.i("qingSDK", "FileContent  4");
        CloudFileInfo file = CloudFileInfo.parseJsonToObeject(jsonObject.optJSONObject("file"));
        Log.i("qingSDK", "FileContent  5");

        return new FileContent(content, eventid, eventType, file);
    }

    /**
     * Reads in the same order writeToParcel writes, so the two must change together.
     */
    protected FileContent(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        eventid = ParcelUtils.readIntFromParcel(in);
        event_type = ParcelUtils.readFromParcel(in);
        file = ParcelUtils.readFromParcel(in, CloudFileInfo.class);
    }

    public FileContent(String content, int eventid, String event_type, CloudFileInfo file) {
        this.content = content;
        this.eventid = eventid;
        this.event_type = event_type;
        this.file = file;
    }

    /**
     * file must be non-null here: file.getJsonObject() would throw NullPointerException, which the
     * JSONException catch does not handle.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();

        Log.i("qingSDK", "CloudFileMessage  1");
        try {
            // A null content or event_type is stored as no key, since put drops null values;
            // putOpt below likewise skips a null file object.
            jsonObject.put("content", content);
            jsonObject.put("eventid", eventid);
            jsonObject.put("event_type", event_type);
            Log.i("qingSDK", "CloudFileMessage  2");
            jsonObject.putOpt("file", file.getJsonObject());
        } catch (JSONException e) {
            // On failure the keys put so far are kept and the partial object is returned.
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
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, eventid);
        ParcelUtils.writeToParcel(dest, event_type);
        ParcelUtils.writeToParcel(dest, file);
    }

    public CloudFileInfo getFile() {
        return file;
    }

    public void setFile(CloudFileInfo file) {
        this.file = file;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getEventid() {
        return eventid;
    }

    public void setEventid(int eventid) {
        this.eventid = eventid;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public static final Creator<FileContent> CREATOR = new Creator<FileContent>() {
        @Override
        public FileContent createFromParcel(Parcel source) {
            return new FileContent(source);
        }

        @Override
        public FileContent[] newArray(int size) {
            return new FileContent[size];
        }
    };
}
