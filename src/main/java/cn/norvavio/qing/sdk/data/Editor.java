/*
 * Immutable record of an editing user, parsed from a JSON object that must contain all four keys.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Editor extends AbstractData {

	private static final long serialVersionUID = 6032638747826261291L;
	public final String nickname;
	public final String userid;
	public final String pic;
	public final String utype;

	public Editor(String nickname, String pic, String userid, String utype) {
		this.nickname = nickname;
		this.pic = pic;
		this.userid = userid;
		this.utype = utype;
	}
	
	/**
	 * All four keys are required. The constructor order is nickname, pic, userid, utype, which
	 * differs from the field order.
	 */
	public static Editor fromJsonObject(JSONObject json) throws JSONException{
		return new Editor(json.getString("nickname"), json.getString("pic"), json.getString("userid"), json.getString("utype"));
	}
}
