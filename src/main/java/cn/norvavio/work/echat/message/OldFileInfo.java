/*
 * Wraps a single file name so it can cross processes as a Parcel and be stored as JSON.
 * parseJsonToObeject reads the name from the "fname" key, getJsonObject writes it back under that
 * same key, and writeToParcel pairs with the Parcel constructor through one ParcelUtils field.
 */
package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class OldFileInfo implements Parcelable {

	private String fname;

	public OldFileInfo(String fname) {
		this.fname = fname;
	}

	public OldFileInfo(Parcel in) {
		this.fname = ParcelUtils.readFromParcel(in);
	}

	/**
	 * 将json解析到objet中
	 */
	public static OldFileInfo parseJsonToObeject(JSONObject msg) {
		// A null msg gives an empty name, and optString also returns an empty string when fname is
		// absent, so fname is not null on this path.
		String fileName = msg != null ? msg.optString("fname") : "";
		return new OldFileInfo(fileName);
	}

	public static final Creator<OldFileInfo> CREATOR = new Creator<OldFileInfo>() {

		@Override
		public OldFileInfo createFromParcel(Parcel inParcel) {
			return new OldFileInfo(inParcel);
		}

		@Override
		public OldFileInfo[] newArray(int size) {
			return new OldFileInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取json object
	 */
	public JSONObject getJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// When fname is null, org.json's put drops the key, so parseJsonToObeject reads the
			// name back as an empty string.
			jsonObj.put("fname", this.fname);
		} catch (JSONException e) {
			RLog.e("JSONException", e.getMessage());
		}
		return jsonObj;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, this.fname);
	}
}
