/*
 * Holds two integers, by_user and group_type, which every group message carries as its ext_info.
 * Each value converts to JSON for message bytes and to an Android Parcel for in-process transfer.
 * The keys written by getJsonObject are the same ones read by parseJsonToObeject, so a JSON round
 * trip keeps both values.
 */
package cn.norvavio.work.echat.message.groupmessage;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtInfo implements Parcelable {
    private int by_user;
    private int group_type;

    public ExtInfo(int by_user, int group_type) {
        this.by_user = by_user;
        this.group_type = group_type;
    }

    public ExtInfo(Parcel in) {
        by_user = ParcelUtils.readIntFromParcel(in);
        group_type = ParcelUtils.readIntFromParcel(in);
    }

    public static ExtInfo parseJsonToObeject(JSONObject jsonObject) {
        int by_user;
        int group_type;

        // optInt falls back to the given default when a key is missing or not numeric: by_user
        // becomes 0 and group_type becomes -1. So an empty object {} decodes as ExtInfo(0, -1).
        by_user = jsonObject.optInt("by_user", 0);
        group_type = jsonObject.optInt("group_type", -1);


        return new ExtInfo(by_user, group_type);
    }

    public int getBy_user() {
        return by_user;
    }

    public int getGroup_Type() {
        return group_type;
    }

    public void setGroup_type(int group_type) {
        this.group_type = group_type;
    }

    /**
     * Builds a new object on each call. A JSONException is logged, and the object is returned with
     * whatever keys were put before the failure, never null.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("by_user", by_user);
            jsonObject.put("group_type", group_type);
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel layout is by_user then group_type, and ExtInfo(Parcel) reads exactly that.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, by_user);
        ParcelUtils.writeToParcel(dest, group_type);
    }

    public static final Parcelable.Creator<ExtInfo> CREATOR = new Parcelable.Creator() {
        public ExtInfo createFromParcel(Parcel source) {
            return new ExtInfo(source);
        }

        public ExtInfo[] newArray(int size) {
            return new ExtInfo[size];
        }
    };
}
