/*
 * Dashboard card that refers to a target, with an optional note or file part whose parsers return
 * null when that part is absent.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Card extends AbstractData {

	private static final long serialVersionUID = -4100947037242924362L;

	public final CardNote note;
	public final CardFile file;
	public final String target_id;
	public final String id;
	public final String ctype;

	public Card(CardNote note, CardFile file, String target_id, String id, String ctype) {
		this.note = note;
		this.file = file;
		this.target_id = target_id;
		this.id = id;
		this.ctype = ctype;
	}
	
	/**
	 * target_id, id and ctype are required; the note and file parts become null when their keys
	 * are missing.
	 */
	public static Card fromjsonObject(JSONObject json) throws JSONException{
		return new Card(
				CardNote.fromjsonObject(json.optJSONObject("note")),
				CardFile.fromJsonObject(json.optJSONObject("file")),
				json.getString("target_id"),
				json.getString("id"),
				json.getString("ctype")
				);
	}
	
	public static class CardNote extends AbstractData{

		private static final long serialVersionUID = -8601041963999680806L;
		
		public CardNote(String title){
			this.title = title;
		}

		/**
		 * A null object, as from optJSONObject on a missing key, gives null instead of an
		 * exception.
		 */
		public static CardNote fromjsonObject(JSONObject json) throws JSONException {
			if (null == json) {
			    return null;
			}
			return new CardNote(
					json.optString("title")
					);
		}
		
		public final String title;
		
	}

	public static class CardFile extends AbstractData{

		private static final long serialVersionUID = 5976915327033533093L;

		public CardFile(String fname){
			this.fname = fname;
		}
		
		public static CardFile fromJsonObject(JSONObject json) throws JSONException {
			if (null == json) {
			    return null;
			}
			return new CardFile(json.optString("fname"));
		}
		
		public final String fname;
	
	}

}
