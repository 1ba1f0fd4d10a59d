/*
 * A group broadcast message that carries the ids of the users who left a group. It converts
 * between JSON bytes (the byte constructor and encode) and an Android Parcel (the Parcel
 * constructor and writeToParcel). The parcel layout is ext_info, then its group type, then the
 * group id, then the user ids as a JSON array string. The Parcel constructor reads these back in
 * exactly that order. Both decoding constructors set operation to "KickedGroup", and
 * GroupMessageHandler is named as the handler.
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

/**
 * 用户离开讨论组消息
 * 
 */
@SuppressLint("ParcelCreator")
public class UserLeaveGroupMessage extends GroupBaseMessage {
	/**
	 * 用户离开讨论组广播消息
	 */
	private static final String MSG_TAG = "WPSCts:Ext:UserLeaveGroup";
	/**
	 * 离开讨论组的 user_id 的数组
	 */
	private int[] user_ids;

	@Override
	public int flag() {
		return 3;
	}

	@Override
	public Class<? extends MessageHandler> messageHandler() {
		return GroupMessageHandler.class;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, ext_info);
		// The group type is written as its own field because the Parcel constructor reads it
		// separately and puts it back with setGroup_type; the write order here must match the read
		// order there.
		ParcelUtils.writeToParcel(dest, ext_info.getGroup_Type());
		ParcelUtils.writeToParcel(dest, id);
		// The ids travel as one JSON string, so {4, 9} is written as "[4,9]"; user_ids must be
		// non-null at this point.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < user_ids.length; i++) {
			jsonArray.put(user_ids[i]);
		}
		ParcelUtils.writeToParcel(dest, jsonArray.toString());
	}

	public static final Parcelable.Creator<UserLeaveGroupMessage> CREATOR = new Parcelable.Creator<UserLeaveGroupMessage>() {

		@Override
		public UserLeaveGroupMessage createFromParcel(Parcel source) {
			return new UserLeaveGroupMessage(source);
		}

		@Override
		public UserLeaveGroupMessage[] newArray(int size) {
			return new UserLeaveGroupMessage[size];
		}
	};

	public UserLeaveGroupMessage(Parcel in) {
		operation = "KickedGroup";
		ext_info = ParcelUtils.readFromParcel(in, ExtInfo.class);
		// Reads run in the same order as writeToParcel wrote them, so a field read out of turn
		// gets the wrong value.
		int group_type = ParcelUtils.readIntFromParcel(in);
		ext_info.setGroup_type(group_type);
		id = ParcelUtils.readIntFromParcel(in);
		String jsonString = ParcelUtils.readFromParcel(in);
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonString);
			user_ids = new int[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				user_ids[i] = jsonArray.getInt(i);
			}
		} catch (JSONException e) {
			RLog.e("JSONException", e.getMessage());
		}
	}

	/**
	 * 从 JSON 数据解码消息
	 */
	public UserLeaveGroupMessage(byte[] data) {
		String jsonString = new String(data);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			ext_info = ExtInfo
					.parseJsonToObeject(jsonObject.optJSONObject("ext_info"));
			// optInt yields 0 when "group_id" is absent.
			id = jsonObject.optInt("group_id");
			JSONArray jsonArray = jsonObject.optJSONArray("user_ids");
			// A missing "user_ids" key becomes an empty array, so user_ids ends up with length 0
			// rather than null.
			if (jsonArray == null) {
				jsonArray = new JSONArray();
			}
			user_ids = new int[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				user_ids[i] = jsonArray.getInt(i);
			}
			// This runs only after parsing succeeds, so on a JSONException operation stays unset.
			operation = "KickedGroup";
		} catch (JSONException e) {
			RLog.e("JSONException", e.getMessage());
		}

	}

	@Override
	public String value() {
		return MSG_TAG;
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObject = new JSONObject();
		byte[] result = null;
		try {
			jsonObject.put("ext_info", ext_info.getJsonObject());
			jsonObject.put("group_id", id);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < user_ids.length; i++) {
				jsonArray.put(user_ids[i]);
			}
			jsonObject.putOpt("user_ids", jsonArray);
			// Produces bytes like {"ext_info":{...},"group_id":7,"user_ids":[4,9]}.
			result = jsonObject.toString().getBytes();
		} catch (JSONException e) {
			RLog.e("JSONException", e.getMessage());
		}
		// This is null when a JSONException was caught above.
		return result;

	}

	/**
	 * Returns the field's own array, so changes to it alter this message.
	 */
	public int[] getUser_ids() {
		return user_ids;
	}

}
