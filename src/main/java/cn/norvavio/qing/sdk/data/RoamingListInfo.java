/*
 * Holds a page of roaming entries together with a sort_time value, parsed from one JSON object.
 * Its only way in is fromJsonObject, which delegates the entries to RoamingInfo.fromJsonArray.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingListInfo extends AbstractData {
    private static final long serialVersionUID = 2319918994219098307L;

    public final long sort_time;
    public final ArrayList<RoamingInfo> roamingInfos;

    /**
     * The constructor is private, so instances come only from fromJsonObject.
     */
    private RoamingListInfo(long sort_time, ArrayList<RoamingInfo> roamingInfos) {
        this.sort_time = sort_time;
        this.roamingInfos = roamingInfos;
    }

    /**
     * Both "sort_time" and the lowercase "roaminginfos" array are required. A single bad entry in
     * that array makes the whole call throw.
     */
    public static RoamingListInfo fromJsonObject(JSONObject jsonObj) throws JSONException {
        return new RoamingListInfo(
                jsonObj.getLong("sort_time"),
                RoamingInfo.fromJsonArray(jsonObj.getJSONArray("roaminginfos"))
        );
    }
}
