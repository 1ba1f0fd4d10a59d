/*
 * A named value record: its name is used as the JSON type, and fillJson writes only the value
 * under the "value" key.
 */
package cn.norvavio.moffice.other;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueItem extends TimedJsonRecord {
    public String name;
    public String value;

    @Override
    public String getJsonType() {
        return this.name;
    }

    @Override
    protected void fillJson(JSONObject root) throws JSONException {
        root.put("value", this.value);
    }
}
