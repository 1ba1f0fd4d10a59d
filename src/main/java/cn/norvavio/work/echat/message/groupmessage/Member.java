package cn.norvavio.work.echat.message.groupmessage;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a group message's "members" array: the user and the role in the group.
 */
public class Member implements Parcelable {
    private long user_id;
    private int team_role;

    public Member(long user_id, int team_role) {
        this.user_id = user_id;
        this.team_role = team_role;
    }

    public Member(Parcel in) {
        user_id = ParcelUtils.readLongFromParcel(in);
        team_role = ParcelUtils.readIntFromParcel(in);
    }

    /**
     * jsonObject must be non-null; missing keys give 0.
     */
    public static Member parseJsonToObeject(JSONObject jsonObject) {
        return new Member(jsonObject.optLong("user_id"), jsonObject.optInt("team_role"));
    }

    public long getUser_id() {
        return user_id;
    }

    public int getTeam_role() {
        return team_role;
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", user_id);
            jsonObject.put("team_role", team_role);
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
        ParcelUtils.writeToParcel(dest, user_id);
        ParcelUtils.writeToParcel(dest, team_role);
    }

    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
