/*
 * Holds a group's id, name, notice, avatar and type as carried inside GroupInfoUpdateMessage, with
 * JSON and Parcel conversions. The JSON keys are the field names themselves. The Parcel order is
 * id, name, notice, avatar, type in both writeToParcel and the Parcel constructor.
 * GroupInfoUpdateMessage inspects notice, avatar and type to choose its operation, so the values
 * decoded here decide that choice.
 */
package cn.norvavio.work.echat.message.groupmessage;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUpdateInfo implements Parcelable {
    private int id;
    private String name;
    private String notice;
    private String avatar;
    private int type;

    public GroupUpdateInfo(int id, String name, String notice, String avatar, int type) {
        this.id = id;
        this.name = name;
        this.notice = notice;
        this.avatar = avatar;
        this.type = type;
    }

    public GroupUpdateInfo(Parcel in) {
        this.id = ParcelUtils.readIntFromParcel(in);
        this.name = ParcelUtils.readFromParcel(in);
        this.notice = ParcelUtils.readFromParcel(in);
        this.avatar = ParcelUtils.readFromParcel(in);
        this.type = ParcelUtils.readIntFromParcel(in);
    }

    public static GroupUpdateInfo parseJsonToObeject(JSONObject jsonObject) {
        int id;
        String name;
        String notice;
        String avatar;
        int type;

        // Missing numeric keys give 0. optString never returns null, so the TextUtils.isEmpty
        // checks in GroupInfoUpdateMessage see empty text, not null, for an absent name, notice or
        // avatar.
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        notice = jsonObject.optString("notice");
        avatar = jsonObject.optString("avatar");
        type = jsonObject.optInt("type");


        return new GroupUpdateInfo(id, name, notice, avatar, type);
    }

    public int getId() {
        return id;
    }


    public String getName() {
        return name;
    }


    public String getNotice() {
        return notice;
    }


    public String getAvatar() {
        return avatar;
    }


    public int getType() {
        return type;
    }

    /**
     * Changing type does not recompute the operation of a GroupInfoUpdateMessage already holding
     * this object, because operation is derived only in that class's constructors.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * JSONObject.put drops a key whose value is null, so a null name, notice or avatar is left out
     * here. On decode it reads back as empty text.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("notice", notice);
            jsonObject.put("avatar", avatar);
            jsonObject.put("type", type);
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
        ParcelUtils.writeToParcel(dest, this.id);
        ParcelUtils.writeToParcel(dest, this.name);
        ParcelUtils.writeToParcel(dest, this.notice);
        ParcelUtils.writeToParcel(dest, this.avatar);
        ParcelUtils.writeToParcel(dest, this.type);
    }

    public static final Parcelable.Creator<GroupUpdateInfo> CREATOR = new Parcelable.Creator() {
        public GroupUpdateInfo createFromParcel(Parcel source) {
            return new GroupUpdateInfo(source);
        }

        public GroupUpdateInfo[] newArray(int size) {
            return new GroupUpdateInfo[size];
        }
    };
}
