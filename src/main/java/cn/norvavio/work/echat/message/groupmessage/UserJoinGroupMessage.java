/*
 * Join-group message carrying ext_info, the joining user ids and the group id, with operation
 * fixed to EnterGroup. Unlike the other group messages, the byte constructor and encode treat
 * every key as optional. ext_info is skipped when absent, a null user_ids is encoded as an empty
 * array, and group_id is read only if present. In a Parcel, the id list travels as JSON array text
 * between ext_info and id.
 */
package cn.norvavio.work.echat.message.groupmessage;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.message.MessageHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class UserJoinGroupMessage extends GroupBaseMessage {
    private static final String MSG_TAG = "WPSCts:Ext:UserJoinGroup";
    private int[] user_ids;

    public UserJoinGroupMessage(Parcel in) {
        ext_info = ParcelUtils.readFromParcel(in, ExtInfo.class);

        // The ids are read back from the JSON text writeToParcel wrote; for example, [4,7] becomes
        // int[]{4, 7}.
        String user_ids_json = ParcelUtils.readFromParcel(in);
        try {
            JSONArray jsonArray = new JSONArray(user_ids_json);
            user_ids = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                user_ids[i] = jsonArray.getInt(i);
            }
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        id = ParcelUtils.readIntFromParcel(in);
        operation = "EnterGroup";
    }

    public UserJoinGroupMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject extInfoJSONObject = jsonObject.optJSONObject("ext_info");
            if (extInfoJSONObject != null) {
                ext_info = ExtInfo.parseJsonToObeject(extInfoJSONObject);
            }
            // When user_ids is absent, the field stays null. getInt throws JSONException on a
            // non-numeric element, which ends the whole decode in the catch below and skips
            // group_id and operation.
            JSONArray user_ids_json = jsonObject.optJSONArray("user_ids");
            if (user_ids_json != null) {
                user_ids = new int[user_ids_json.length()];
                for (int i = 0; i < user_ids_json.length(); i++) {
                    user_ids[i] = user_ids_json.getInt(i);
                }
            }
            // Without group_id, id keeps its default of 0.
            if (jsonObject.has("group_id")) {
                id = jsonObject.optInt("group_id");
            }
            operation = "EnterGroup";
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }

    }

    public int[] getUser_ids() {
        return user_ids;
    }


    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            if (ext_info != null) {
                jsonObject.put("ext_info", ext_info.getJsonObject());
            }
            JSONArray jsonArray = new JSONArray();
            // The null check in the loop condition writes an empty array when user_ids is null, so
            // user_ids and group_id are both present in every successful encode.
            for (int i = 0; user_ids != null && i < user_ids.length; i++) {
                jsonArray.put(user_ids[i]);
            }
            jsonObject.put("user_ids", jsonArray);
            jsonObject.put("group_id", id);

            return jsonObject.toString().getBytes();
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, ext_info);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; user_ids != null && i < user_ids.length; i++) {
            jsonArray.put(user_ids[i]);
        }
        // The array text is written before id, the same order the Parcel constructor reads.
        ParcelUtils.writeToParcel(dest, jsonArray.toString());
        ParcelUtils.writeToParcel(dest, id);
    }

    public static final Parcelable.Creator<UserJoinGroupMessage> CREATOR = new Parcelable.Creator<UserJoinGroupMessage>() {
        public UserJoinGroupMessage createFromParcel(Parcel source) {
            return new UserJoinGroupMessage(source);
        }

        public UserJoinGroupMessage[] newArray(int size) {
            return new UserJoinGroupMessage[size];
        }
    };

    @Override
    public int flag() {
        return 3;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public Class<? extends MessageHandler> messageHandler() {
        return GroupMessageHandler.class;
    }
}
