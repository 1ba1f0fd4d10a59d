/*
 * Holds one client setting read from JSON; the private constructor leaves fromJsonObject as the
 * only way to create an instance.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfig extends AbstractData{

	private static final long serialVersionUID = -3847755283365422922L;
	
	// -1 when not given
	public final int allow_cache;
	
	private ClientConfig(int allow_cache){
		this.allow_cache = allow_cache;
	}
	
	public static ClientConfig fromJsonObject(JSONObject json) throws JSONException{
		return new ClientConfig(
				json.optInt("allow_cache", -1)
				);
	}

}
