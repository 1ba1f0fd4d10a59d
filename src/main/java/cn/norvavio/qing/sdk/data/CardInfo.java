/*
 * Full card record parsed from a server JSON object or array. fromJsonObject parses the nested
 * creator, editor, file, note and last_remark objects with their own classes, and fromJsonArray
 * repeats this for each element, so one bad element fails the whole array.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Package：</b>cn.norvavio.qing.sdk.data</p>
 *
 */
public class CardInfo extends AbstractData {
	
	private static final long serialVersionUID = -859085299640369620L;

	public CardInfo(QingUserInfo creator, String title, String target_id, String detail, String ctype, String id, String display, String istop, QingUserInfo editor, CardFileInfo file, long mtime, long remarkcount, String group_disabled, String groupid, ArrayList<String> actions, String icon, NoteInfo note, RemarkInfo last_remark) {
		this.creator = creator;
		this.title = title;
		this.target_id = target_id;
		this.detail = detail;
		this.ctype = ctype;
		this.id = id;
		this.display = display;
		this.istop = istop;
		this.editor = editor;
		this.file = file;
		this.mtime = mtime;
		this.remarkcount = remarkcount;
		this.group_disabled = group_disabled;
		this.groupid = groupid;
		this.actions = actions;
		this.icon = icon;
		this.note = note;
		this.last_remark = last_remark;
	}
	

	/**
	 * Keeps the order of the array. Any element that is not an object, or that fails to parse,
	 * throws JSONException for the whole call.
	 */
	public static ArrayList<CardInfo> fromJsonArray(JSONArray array) throws JSONException {
	    ArrayList<CardInfo> out = new ArrayList<CardInfo>(array.length());
	    for (int i = 0; i < array.length(); i++) {
	        out.add(CardInfo.fromJsonObject(array.getJSONObject(i)));
	    }
	    return out;
	}
	
	public static CardInfo fromJsonObject(JSONObject json) throws JSONException {
	    // actions is a required array; an entry that cannot be read as a string throws
	    // JSONException.
	    JSONArray jsonA = json.getJSONArray("actions");
	    ArrayList<String> actions = new ArrayList<String>(jsonA.length());
	    for (int i = 0; i < jsonA.length(); i++) {
	        actions.add(jsonA.getString(i));
	    }
	    //CardFileInfo
	    CardFileInfo file = null;
	    // file, note and last_remark are parsed only when they are non-empty objects, so both a
	    // missing key and {} leave the field null.
	    if (json.optJSONObject("file") != null && 
	            json.optJSONObject("file").length() > 0) {
	        file = CardFileInfo.fromJsonObject(json.optJSONObject("file"));
	    }
	    //NoteInfo
	    NoteInfo note = null;
	    if (json.optJSONObject("note") != null &&
	            json.optJSONObject("note").length() > 0) {
	        note = NoteInfo.fromJsonObject(json.optJSONObject("note"));
	    }
	    //LastRemarkInfo
	    RemarkInfo lastRemark = null;
	    if (json.optJSONObject("last_remark") != null &&
	            json.optJSONObject("last_remark").length() > 0) {
	        lastRemark = RemarkInfo.fromJsonObject(json.optJSONObject("last_remark"));
	    }
	    // creator and editor are required objects. display, istop and group_disabled are read as
	    // strings, not booleans.
	    return new CardInfo(
				QingUserInfo.fromJsonObject(json.getJSONObject("creator")),
				json.getString("title"),
				json.getString("target_id"),
				json.getString("detail"),
				json.getString("ctype"),
				json.getString("id"),
				json.getString("display"),
				json.getString("istop"),
				QingUserInfo.fromJsonObject(json.getJSONObject("editor")),
				file,
				json.getLong("mtime"),
				json.getLong("remarkcount"),
				json.getString("group_disabled"),
				json.getString("groupid"),
				actions,
				json.getString("icon"),
				note,
				lastRemark
				);
	}

	
	
	public final QingUserInfo creator;
	public final String title;
	public final String target_id;
	public final String detail;
	public final String ctype;
	public final String id;
	public final String display;
	public final String istop;
	public final QingUserInfo editor;
	public final CardFileInfo file;
	public final long mtime;
	public final long remarkcount;
	public final String group_disabled;
	public final String groupid;
	public final ArrayList<String> actions;
	public final String icon;
	public final NoteInfo note;
	public final RemarkInfo last_remark;
}
