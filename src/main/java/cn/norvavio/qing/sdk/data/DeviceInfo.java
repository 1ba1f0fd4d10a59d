/*
 * Immutable record of one device of an account. fromJsonObject turns a JSON object keyed by device
 * id into a list with one entry per key.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Package：</b>cn.norvavio.qing.sdk.data</p>
 *
 */
public class DeviceInfo extends AbstractData {
	private static final long serialVersionUID = 5882637525019913615L;

	public DeviceInfo(String deviceId, String ip, String name, String client_ver, long last_time, String dev_type) {
		this.deviceId = deviceId;
		this.ip = ip;
		this.name = name;
		this.client_ver = client_ver;
		this.last_time = last_time;
		this.dev_type = dev_type;
	}
	
	// keys of the object are device ids
	public static ArrayList<DeviceInfo> fromJsonObject(JSONObject json) throws JSONException {
	    // The list follows the key order of json.keys(), and an empty object gives an empty list.
	    // Each value must be an object with ip, name, client_ver, last_time and dev_type, or
	    // JSONException is thrown.
	    ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
	    Iterator<String> itor = json.keys();
	    while (itor.hasNext()) {
	        String deviceid = itor.next();
	        JSONObject jsonD = json.getJSONObject(deviceid);
	        DeviceInfo info =  new DeviceInfo(
					deviceid,
					jsonD.getString("ip"),
					jsonD.getString("name"),
					jsonD.getString("client_ver"),
					jsonD.getLong("last_time"),
					jsonD.getString("dev_type")
					);
	        list.add(info);
	    }
		return list;
	}
	
	public final String deviceId;
	public final String ip;
	public final String name;
	public final String client_ver;
	public final long last_time;
	public final String dev_type;
	
}
