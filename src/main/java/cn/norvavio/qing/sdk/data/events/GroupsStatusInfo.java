package cn.norvavio.qing.sdk.data.events;

import cn.norvavio.qing.sdk.data.AbstractData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <pre> The data format:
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
 * </pre>
 */public class GroupsStatusInfo extends AbstractData {
	private static final long serialVersionUID = 3388195334505727779L;

	public long id;
	public long unread;
	public EventsInfo last_event;

	public GroupsStatusInfo(
			long id,
			long unread,
			EventsInfo last_event)
	{
		this.id = id;
		this.unread = unread;
		this.last_event = last_event;
	}

	/**
	 * @param jsonArray json object
	 * @return ArrayList of {@link GroupsStatusInfo}
	 * @throws JSONException
	 */
	public static ArrayList<GroupsStatusInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
		// A null array gives null, not an empty list, so callers can tell a missing "groups" key
		// from an empty one. An element that is not a JSON object throws, and no partial list is
		// returned.
		ArrayList<GroupsStatusInfo> groupsStatusInfos = null;
		if(jsonArray == null) {
			return groupsStatusInfos;
		} else {
			groupsStatusInfos = new ArrayList<>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				groupsStatusInfos.add(fromJsonObject(jsonArray.getJSONObject(i)));
			}
		}
		return groupsStatusInfos;
	}

	/**
	 * @param jsonObj json object
	 * @return {@link GroupsStatusInfo}
	 * @throws JSONException
	 */
	public static GroupsStatusInfo fromJsonObject(JSONObject jsonObj) throws JSONException  {
		// A null object gives null. Missing id and unread become 0.
		return jsonObj == null ? null :
				new GroupsStatusInfo(
						jsonObj.optLong("id"),
						jsonObj.optLong("unread"),
						EventsInfo.fromJsonObject(jsonObj.optJSONObject("last_event")));
	}
}
