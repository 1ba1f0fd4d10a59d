/*
 * Parses server event records into immutable EventsInfo objects, one per JSON entry. fromJsonArray
 * walks the array and calls fromJsonObject on each element; fromJsonObject reads the scalar fields
 * leniently, builds the operator, and hands the raw "data" object together with the event type to
 * transferType, which picks the resource class matching that type. The TYPE_ constants are the
 * strings transferType compares against.
 */
package cn.norvavio.qing.sdk.data.events;

import cn.norvavio.qing.sdk.data.AbstractData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsInfo extends AbstractData {
	/**
	 * TYPE_GROUP_CREATE, TYPE_GROUP_MEMBER_QUIT and TYPE_GROUP_MEMBER_JOIN_BY_LINK have no branch
	 * in transferType, so events of those types carry null data.
	 */
	public static final String TYPE_GROUP_CREATE = "group_create";
	public static final String TYPE_GROUP_RENAME = "group_rename";
	public static final String TYPE_GROUP_MEMBER_ADD = "group_member_add";
	public static final String TYPE_GROUP_MEMBER_DELETE = "group_member_delete";
	public static final String TYPE_GROUP_MEMBER_ROLE_UPGRADE = "group_member_role_upgrade";
	public static final String TYPE_GROUP_MEMBER_ROLE_DEGRADE = "group_member_role_degrade";
	public static final String TYPE_GROUP_MEMBER_QUIT = "group_member_quit";
	public static final String TYPE_GROUP_MEMBER_JOIN_BY_LINK = "group_member_join_by_link";

	public static final String TYPE_FILE_CREATE = "file_create";
	public static final String TYPE_FILE_UPDATE = "file_update";
	public static final String TYPE_FILE_DELETE = "file_delete";
	public static final String TYPE_FILE_RECOVER = "file_recover";
	public static final String TYPE_FILE_RENAME = "file_rename";
	public static final String TYPE_FILE_SHIFT_IN = "file_shift_in";
	public static final String TYPE_FILE_SHIFT_OUT = "file_shift_out";
	public static final String TYPE_FILE_SHIFT_DELETE = "file_shift_delete";
	public static final String TYPE_FILE_COMMENT = "file_comment";
	public static final String TYPE_FILE_SHARE = "file_share";

	private static final long serialVersionUID = -1221795036697018870L;

	public final long id;				// 事件id
	public final long groupid;			// 群组id,未加入群组时无此字段
	public final String group_name;		// 群组名
	public final long fileid;			// 文件id,事件类型为群组或非文件相关事件时无此字段
	public final long commentid;		// 评论id
	public final String type;			// 事件类型
	public final OperatorInfo operator;	// 事件操作者
	public final long data_version;		// 事件线执行事件的id
	/**
	 * The runtime class of data depends on type and is chosen in transferType; callers must cast
	 * it, and it is null for unmatched types or a missing "data" object.
	 */
	public final Object data;			// 事件数据
	public final long ctime;			// 事件发生的时间戳
	public final long mtime;			// 事件修改的时间戳

	/**
	 * Constructs a {@link EventsInfo} object.
	 *
	 * @param id		事件id
	 * @param groupid	群组id
	 * @param group_name	群组名
	 * @param fileid	文件id
	 * @param commentid	评论id
	 * @param type	事件类型
	 * @param operator	事件操作者
	 * @param data_version	事件线执行事件的id
	 * @param data	事件数据
	 * @param ctime	创建时间戳
	 * @param mtime	修改时间戳
     */
	public EventsInfo(long id, long groupid, String group_name, long fileid, long commentid, String type, OperatorInfo operator,
					   long data_version, Object data, long ctime, long mtime) {
		this.id = id;
		this.groupid = groupid;
		this.group_name = group_name;
		this.fileid = fileid;
		this.commentid = commentid;
		this.type = type;
		this.operator = operator;
		this.data_version = data_version;
		this.data = data;
		this.ctime = ctime;
		this.mtime = mtime;
	}

	/**
	 * @param jsonArray json object
	 * @return ArrayList of {@link EventsInfo}
	 * @throws JSONException for invalid json object
	 */
	public static ArrayList<EventsInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
		// The list is presized to the array length; getJSONObject throws JSONException if any
		// element is not an object, so one bad entry fails the whole array.
		ArrayList<EventsInfo> eventInfos = new ArrayList<>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			eventInfos.add(fromJsonObject(jsonArray.getJSONObject(i)));
		}
		return eventInfos;
	}

	/**
	 * @param jsonObj json object
	 * @return {@link EventsInfo}
	 * @throws JSONException for invalid json object
	 */
	public static EventsInfo fromJsonObject(JSONObject jsonObj) throws JSONException {
		// type is read once up front because it is both stored and used to select the data parser;
		// the opt calls turn missing numeric keys into 0 and missing strings into empty strings.
		String type = jsonObj.optString("type");
		return new EventsInfo(
				jsonObj.optLong("id"),
				jsonObj.optLong("groupid"),
				jsonObj.optString("group_name"),
				jsonObj.optLong("fileid"),
				jsonObj.optLong("commentid"),
				type,
				OperatorInfo.fromJsonObject(jsonObj.optJSONObject("operator")),
				jsonObj.optLong("data_version"),
				transferType(type, jsonObj.optJSONObject("data")),
				jsonObj.optLong("ctime"),
				jsonObj.optLong("mtime"));
	}

	/**
	 * 根据类型将json object对象转换为object类型
	 *
	 * @param type       事件类型
	 * @param jsonObject json对象
	 * @return 对应类型的事件数据对象,无法识别的类型返回null
	 * @throws JSONException
	 */
	private static Object transferType(String type, JSONObject jsonObject) throws JSONException {
		Object object = null;
		// optString does not return null, so a missing "type" arrives as an empty string, matches
		// no branch below, and leaves data null, just as a missing "data" object does.
		if (jsonObject == null || type == null) {
			return object;
		} else if (TYPE_FILE_CREATE.equals(type) || TYPE_FILE_UPDATE.equals(type)
				|| TYPE_FILE_DELETE.equals(type) || TYPE_FILE_RECOVER.equals(type)
				|| TYPE_FILE_SHIFT_IN.equals(type) || TYPE_FILE_SHIFT_OUT.equals(type)
				|| TYPE_FILE_SHIFT_DELETE.equals(type)) {
			// Seven file types share the base file resource; e.g. type "file_delete" with data
			// {"fname":"a.txt","fver":2} gives a FileEventBaseResource with fname "a.txt", fver 2,
			// ext and parentid 0 and an empty parent_name.
			object = FileEventBaseResource.fromJsonObject(jsonObject);
		} else if (TYPE_FILE_RENAME.equals(type)) {
			// Rename, comment and share each add one or two fields on top of the base file fields,
			// so each has its own subclass parser.
			object = FileEventRenameResource.fromJsonObject(jsonObject);
		} else if (TYPE_FILE_COMMENT.equals(type)) {
			object = FileEventCommentResource.fromJsonObject(jsonObject);
		} else if (TYPE_FILE_SHARE.equals(type)) {
			object = FileEventShareUserResource.fromJsonObject(jsonObject);
		} else if (TYPE_GROUP_MEMBER_ROLE_UPGRADE.equals(type)
				|| TYPE_GROUP_MEMBER_ROLE_DEGRADE.equals(type)) {
			// Role upgrades and downgrades share one parser that reads both the new and the
			// previous role.
			object = GroupEventRoleResource.fromJsonObject(jsonObject);
		} else if (TYPE_GROUP_MEMBER_ADD.equals(type)
				|| TYPE_GROUP_MEMBER_DELETE.equals(type)) {
			object = GroupEventBaseResource.fromJsonObject(jsonObject);
		} else if (TYPE_GROUP_RENAME.equals(type)) {
			object = GroupEventRenameResource.fromJsonObject(jsonObject);
		}
		return object;
	}
}
