/*
 * FileInfo built from a card's file object, with the card's creator kept as a parsed user in the
 * editor field.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CardFileInfo extends FileInfo {

	private static final long serialVersionUID = -1609543071896336629L;

	/**
	 * The last three superclass arguments are always false, null and "" here, because the card
	 * JSON supplies no values for them.
	 */
	public CardFileInfo(String fsha, long ctime, String parent, long fsize, long fver, String userid, String ftype, String fname, long mtime, String groupid, String fileId, String userNickname, QingUserInfo user) {
        super(fsha, ctime, parent, fsize, fver, userid, ftype, fname, mtime, groupid, fileId, userNickname,
                false, null, "");
		this.editor = user;
	}
	
	/**
	 * Every key except user_nickname is required and throws JSONException when missing; the
	 * "creator" object becomes the editor field.
	 */
	public static CardFileInfo fromJsonObject(JSONObject object) throws JSONException {
		return new CardFileInfo(
				object.getString("fsha"),
				object.getLong("ctime"),
				object.getString("parent"),
				object.getLong("fsize"),
				object.getLong("fver"),
				object.getString("userid"),
				object.getString("ftype"),
				object.getString("fname"),
				object.getLong("mtime"),
				object.getString("groupid"),
				object.getString("fileid"),
				object.optString("user_nickname"),
				QingUserInfo.fromJsonObject(object.getJSONObject("creator"))
				);
	}
	
	public QingUserInfo editor;
}
