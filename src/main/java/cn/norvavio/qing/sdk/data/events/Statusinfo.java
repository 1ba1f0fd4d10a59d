package cn.norvavio.qing.sdk.data.events;

import cn.norvavio.qing.sdk.data.AbstractData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the group or shared file
 * <pre> The data format:
 * {
 *      “last_eventid”:12345,  				//服务器最新的电子数据id version
 *      "last_event_operatorid":123			//服务器最新的操作人id
 * ["groups":[]
 *		{
 *			"id": 123,					// 群组id
 *			"unread": 4,	            // 未读消息数
 *			"last_event": { }           //最新的电子数据,结构为EventsInfo
 *		},
 *		{
 *			"id": 456,		 			// 群组id
 *			"unread": 4,				// 未读消息数
 *			"last_event": { }			//最新的电子数据,结构为EventsInfo
 *		}
 *     ]
 * 		"shared" : { }									 //分享状态,结构为SharedStatusInfo
 *  }
 * </pre>
 */
public class Statusinfo extends AbstractData {
    private static final long serialVersionUID = -5237052057375053908L;
    public final long last_eventid; // version
    public final long last_event_operatorid; // operatorid
    /**
     * May be null rather than empty; GroupsStatusInfo.fromJsonArray returns null for a missing
     * array.
     */
    public final ArrayList<GroupsStatusInfo> groups;
    public final SharedStatusInfo shared;

    public Statusinfo(
            long last_eventid,
            long last_event_operatorid,
            ArrayList<GroupsStatusInfo> groups,
            SharedStatusInfo shared
    ) {
        this.last_eventid = last_eventid;
        this.last_event_operatorid = last_event_operatorid;
        this.groups = groups;
        this.shared = shared;
    }

    public static Statusinfo fromJsonObject(JSONObject jsonObj) throws JSONException  {
        // A null object gives null. A missing last_eventid or last_event_operatorid becomes 0.
        // groups is null when "groups" is absent or not an array. shared is null when "shared" is
        // absent or not an object.
        return jsonObj == null ? null :
                new Statusinfo(
                        jsonObj.optLong("last_eventid"),
                        jsonObj.optLong("last_event_operatorid"),
                        GroupsStatusInfo.fromJsonArray(jsonObj.optJSONArray("groups")),
                        SharedStatusInfo.fromJsonObject(jsonObj.optJSONObject("shared")));
    }

}
