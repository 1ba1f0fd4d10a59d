/*
 * Group-creation message carrying ext_info, a group id and a name under the JSON keys ext_info, id
 * and name. Both decode paths, JSON bytes and Parcel, fix operation to CreateGroup rather than
 * reading it from the input. encode writes JSON bytes, and writeToParcel writes the same field
 * order that the Parcel constructor reads.
 */
package cn.norvavio.work.echat.message.groupmessage;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class GroupCreateMessage extends GroupBaseMessage {
    private static final String MSG_TAG = "WPSCts:Ext:GroupCreated";
    private String name;

    public GroupCreateMessage(Parcel in) {
        ext_info = ParcelUtils.readFromParcel(in, ExtInfo.class);
        id = ParcelUtils.readIntFromParcel(in);
        name = ParcelUtils.readFromParcel(in);
        operation = "CreateGroup";
    }

    /**
     * If the bytes are not a JSON object, the exception is logged and every field keeps its
     * default, so ext_info and name stay null and operation is never set.
     */
    public GroupCreateMessage(byte[] data) {

        String jsonStr = new String(data);

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            ext_info = ExtInfo.parseJsonToObeject(jsonObject.optJSONObject("ext_info"));
            id = jsonObject.optInt("id");
            name = jsonObject.optString("name");
            operation = "CreateGroup";
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("ext_info", ext_info.getJsonObject());
            jsonObject.put("id", id);
            jsonObject.put("name", name);

            // getBytes uses the platform default charset, matching new String(data) in the byte
            // constructor.
            return jsonObject.toString().getBytes();
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }

        // Reached only after a logged JSONException, so callers of encode can get null.
        return null;
    }

    @Override
    public int flag() {
        return 3;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must stay ext_info, id, name to match GroupCreateMessage(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, ext_info);
        ParcelUtils.writeToParcel(dest, id);
        ParcelUtils.writeToParcel(dest, name);
    }

    public static final Parcelable.Creator<GroupCreateMessage> CREATOR = new Parcelable.Creator<GroupCreateMessage>() {

        public GroupCreateMessage createFromParcel(Parcel source) {
            return new GroupCreateMessage(source);
        }

        public GroupCreateMessage[] newArray(int size) {
            return new GroupCreateMessage[size];
        }
    };


}
