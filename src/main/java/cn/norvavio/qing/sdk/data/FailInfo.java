/*
 * Immutable record of one failed file operation, parsed alone or from a JSON array of such
 * records.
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
public class FailInfo extends AbstractData {
	private static final long serialVersionUID = -6236844660408821891L;

	public FailInfo(String fileid, String result, String fileName, String msg){
		this.fileid = fileid;
		this.result = result;
		this.fname = fileName;
		this.msg = msg;
	}
	
	/**
	 * Builds one entry per array element, in order; a malformed element throws JSONException for
	 * the whole list.
	 */
	public static ArrayList<FailInfo> fromJsonArray(JSONArray jsonA) throws JSONException {
	    ArrayList<FailInfo> list = new ArrayList<FailInfo>(jsonA.length());
	    for (int i = 0, n = jsonA.length(); i < n; i++) {
	        list.add(fromJsonObject(jsonA.getJSONObject(i)));
	    }
	    return list;
	}
	
	/**
	 * fname is optional and defaults to "", while fileid, result and msg are required. The
	 * fileName argument is stored in fname.
	 */
	public static FailInfo fromJsonObject(JSONObject json) throws JSONException {
		return new FailInfo(
				json.getString("fileid"), 
				json.getString("result"), 
				json.optString("fname"), 
				json.getString("msg"));
	}
	
	public final String fileid;
	public final String result;
	public final String fname;
	public final String msg;
}
