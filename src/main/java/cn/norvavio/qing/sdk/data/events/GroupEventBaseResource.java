package cn.norvavio.qing.sdk.data.events;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the group member event object
 * 群组添加成员,删除成员事件:
 * <pre> The data format:
 * {
 *     "userid": 123456,				// 用户id
 *     "user_name": "user",				// 用户名
 *     "avatar": "..."					// 用户头像
 * }
 * </pre>
 */
public class GroupEventBaseResource extends AbstractData {
	private static final long serialVersionUID = 3397519715243974978L;
	public long userid;
	public String user_name;
	public String avatar;

	/**
	 * Constructs a {@link GroupEventBaseResource} object.
	 * 
	 * @param userid
	 *            用户id
	 * @param user_name
	 *            用户名
	 * @param avatar
	 *            用户头像
	 */
	public GroupEventBaseResource(long userid, String user_name, String avatar) {
		this.userid = userid;
		this.user_name = user_name;
		this.avatar = avatar;
	}

	/**
	 * Used for group_member_add and group_member_delete. Every key is optional: a missing userid
	 * becomes 0, and a missing user_name or avatar becomes an empty string.
	 */
	public static GroupEventBaseResource fromJsonObject(JSONObject jsonObj) throws JSONException {
		return new GroupEventBaseResource(
				jsonObj.optLong("userid"),
				jsonObj.optString("user_name"),
				jsonObj.optString("avatar"));
	}
}
