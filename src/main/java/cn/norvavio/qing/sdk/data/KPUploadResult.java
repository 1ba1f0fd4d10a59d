/*
 * Parses an upload result; the storid field is read from the JSON key "i".
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class KPUploadResult extends AbstractData {
    private static final long serialVersionUID = 1474446185273282521L;
    public final String storid;
    public final String sha1;
    public final long size;

    public KPUploadResult(String storid, String sha1, long size) {
        super();
        this.storid = storid;
        this.sha1 = sha1;
        this.size = size;
    }

    public static KPUploadResult fromJsonObject(JSONObject obj) throws JSONException {
        // size arrives as a string and is parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException rather than JSONException.
        return new KPUploadResult(obj.getString("i"), obj.getString("sha1"), Long.valueOf(obj.getString("size")));
    }
}
