package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The group a cloud file is moved into or out of (shift messages): its id and name.
 */
public class ShiftGroupInfo implements Parcelable {
    private String id;
    private String name;

    public ShiftGroupInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public ShiftGroupInfo(Parcel in) {
        id = ParcelUtils.readFromParcel(in);
        name = ParcelUtils.readFromParcel(in);
    }

    /**
     * A null object gives null.
     */
    public static ShiftGroupInfo parseJsonToObeject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return new ShiftGroupInfo(jsonObject.optString("id", null), jsonObject.optString("name", null));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", id);
            jsonObject.putOpt("name", name);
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
        ParcelUtils.writeToParcel(dest, name);
    }

    public static final Parcelable.Creator<ShiftGroupInfo> CREATOR = new Parcelable.Creator<ShiftGroupInfo>() {
        public ShiftGroupInfo createFromParcel(Parcel source) {
            return new ShiftGroupInfo(source);
        }

        public ShiftGroupInfo[] newArray(int size) {
            return new ShiftGroupInfo[size];
        }
    };
}
