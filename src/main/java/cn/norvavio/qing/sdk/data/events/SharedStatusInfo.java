/*
 * Holds the unread count and the latest link for shared content, parsed from JSON.
 */
package cn.norvavio.qing.sdk.data.events;

import cn.norvavio.qing.sdk.data.AbstractData;
import cn.norvavio.qing.sdk.data.links.LinksInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <pre> The data format:
 * {
 *     "unread": 4						//未读消息数
 *     "last_link" : {}                 //link对象
 * }
 * </pre>
 */

public class SharedStatusInfo extends AbstractData {
    private static final long serialVersionUID = -9183048823072124472L;
    public final long unread; //未读消息数
    public final LinksInfo last_link; //link对象

    public SharedStatusInfo(
            long unread,
            LinksInfo last_link
    ) {
        this.unread = unread;
        this.last_link = last_link;
    }

    public static SharedStatusInfo fromJsonObject(JSONObject jsonObj) throws JSONException  {
        // A null input yields null instead of throwing, so callers can pass optJSONObject results
        // directly; a missing "unread" becomes 0, and the "last_link" object, possibly null, is
        // passed on to LinksInfo.
        return jsonObj == null ? null :
                new SharedStatusInfo(
                        jsonObj.optLong("unread"),
                        LinksInfo.fromJsonObject(jsonObj.optJSONObject("last_link"))
                );
    }
}
