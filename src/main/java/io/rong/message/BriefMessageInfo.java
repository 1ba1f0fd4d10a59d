/*
 * Holds a short summary of one message (a user id, a name, a timestamp and text) and moves it
 * between components as a Parcelable and between systems as JSON. The Parcel constructor and
 * writeToParcel must handle the four fields in the same order. getJsonObject and parseJsonToObject
 * share the keys uid, name, date and content.
 */
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BriefMessageInfo implements Parcelable {

    private String uid;
    private String name;
    private long date;
    private String content;

    public BriefMessageInfo() {
        super();
    }

    public BriefMessageInfo(String uid, String name, long date, String content) {
        super();
        this.uid = uid;
        this.name = name;
        this.date = date;
        this.content = content;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: uid, name, date, then
     * content. Reordering either side shifts every later value.
     */
    public BriefMessageInfo(Parcel in) {
        this.uid = ParcelUtils.readFromParcel(in);
        this.name = ParcelUtils.readFromParcel(in);
        this.date = ParcelUtils.readLongFromParcel(in);
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Parcelable.Creator<BriefMessageInfo> CREATOR = new Parcelable.Creator() {
        public BriefMessageInfo createFromParcel(Parcel source) {
            return new BriefMessageInfo(source);
        }

        public BriefMessageInfo[] newArray(int size) {
            return new BriefMessageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, this.uid);
        ParcelUtils.writeToParcel(parcel, this.name);
        // The date is boxed to Long so that the generic ParcelUtils writer can take it; the Parcel
        // constructor reads it back with readLongFromParcel.
        ParcelUtils.writeToParcel(parcel, Long.valueOf(this.date));
        ParcelUtils.writeToParcel(parcel, this.content);
    }

    public String getContent() {
        return this.content;
    }

    public long getDate() {
        return this.date;
    }

    /**
     * Builds a new object on every call. If a put fails, the error is logged and the partly filled
     * object is still returned.
     */
    public JSONObject getJsonObject() {
        JSONObject result = new JSONObject();
        try {
            result.put("uid", this.uid);
            result.put("name", this.name);
            result.put("date", this.date);
            result.put("content", this.content);
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        return result;
    }

    public String getName() {
        return this.name;
    }

    public String getUid() {
        return this.uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String toString() {
        return "BriefMessageInfo{uid=\'" + this.uid + '\'' + ", name=\'" + this.name + '\'' + ", date=\'" + this.date + '\'' + ", content=" + this.content + '}';
    }

    /**
     * A missing uid, name or content becomes an empty string through optString rather than null.
     */
    public static BriefMessageInfo parseJsonToObject(JSONObject json) {
        String uid = json.optString("uid");
        String name = json.optString("name");
        // The timestamp is read from "date", or from "data" when "date" is absent, and stays 0
        // when neither key exists; for example {"data":5} gives date 5, and {} gives 0.
        long date = 0;
        if (json.has("date")) {
            date = json.optLong("date");
        } else if (json.has("data")) {
            date = json.optLong("data");
        }
        String content = json.optString("content");
        return new BriefMessageInfo(uid, name, date, content);
    }
}
