/*
 * Base for records turned into JSON: toJsonObject stamps the current time under "tim", then lets
 * the subclass add fields, and returns whatever was filled if an exception occurs.
 */
package cn.norvavio.moffice.other;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimedJsonRecord implements JsonSerializable {
    protected abstract void fillJson(JSONObject json) throws JSONException;

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("tim", System.currentTimeMillis());
            fillJson(json);
        } catch (Exception e) {
        }
        return json;
    }
}
