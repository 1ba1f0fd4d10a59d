package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.log.QingLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the information of space.
 * <pre> The data format:
 * {
 *    "used": 1180484, 								//used space
 *    "available": 8427833395, 						//available space
 *    "total": 8427833396   						//total space
 * }
 * </pre>
   * 
 * @exclude
 */
public class SpaceInfo extends AbstractData {
    private static final long serialVersionUID = -5388601472723987550L;
	public final long used; //used space
    public final long available; //available space
    public final long total; //total space
    
    public SpaceInfo(long used, long available, long total) {
    	this.used = used;
    	this.available = available;
    	this.total = total;
    }
  
    
    /**
     * @param jsonObj json object
     * @return {@link SpaceInfo}
     * @throws JSONException for invalid json object 
     */
    public static SpaceInfo fromJsonObject(JSONObject jsonObj) throws JSONException  {
    	// All three counts are required. A missing or non-numeric value throws JSONException
    	// instead of defaulting to 0.
    	return new SpaceInfo(
    			jsonObj.getLong("used"),
    			jsonObj.getLong("available"),
    			jsonObj.getLong("total"));
    }
    
    /**
     * Convert to json object.
     * 
     * @return json object
     */
    public JSONObject toJsonObject() {
    	// Unlike S3UploadAuthInfo.toJson, a failure here yields null rather than a partial object,
    	// so callers must check for null.
    	JSONObject o = null;
    	try {
    		o = new JSONObject();
    		o.put("used", used);
    		o.put("available", available);
    		o.put("total", total);
    	} catch (JSONException e) {
            QingLog.e(e, "can not convert to json object.");
            o = null;
        }
        return o;
    }
}
