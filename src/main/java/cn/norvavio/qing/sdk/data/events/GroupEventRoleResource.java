package cn.norvavio.qing.sdk.data.events;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the group member role attribute object
 * 群组成员角色属性
 * <pre> The data format:
 * {
 *     "userid": 123456,				// 用户id
 *     "user_name": "user",				// 用户名
 *     "avatar": "...",					// 用户头像
 *     "role": "manage",				// 现在角色
 *     "old_role": "member"				// 修改前角色
 * }
 * </pre>
 */
public class GroupEventRoleResource extends AbstractData {
	private static final long serialVersionUID = 7661565713047165394L;
	/**
	 * Repeats the fields of GroupEventBaseResource without extending it, so an instanceof check on
	 * that class does not match role events.
	 */
	public long userid;
	public String user_name;
	public String avatar;
	public String role;
	public String old_role;

	/**
	 * Constructs a {@link GroupEventRoleResource} object.
	 * 
	 * @param userid
	 *            用户id
	 * @param user_name
	 *            用户名
	 * @param avatar
	 *            用户头像
	 * @param role
	 *            现在角色
	 * @param old_role
	 *            修改前角色
	 */
	public GroupEventRoleResource(long userid, String user_name, String avatar, String role, String old_role) {
		this.userid = userid;
		this.user_name = user_name;
		this.avatar = avatar;
		this.role = role;
		this.old_role = old_role;
	}


	/**
	 * Used for both role upgrade and degrade. A missing role or old_role becomes an empty string,
	 * and a missing userid becomes 0.
	 */
	public static GroupEventRoleResource fromJsonObject(JSONObject jsonObj) throws JSONException {
		return new GroupEventRoleResource(
				jsonObj.optLong("userid"),
				jsonObj.optString("user_name"),
				jsonObj.optString("avatar"),
				jsonObj.optString("role"),
				jsonObj.optString("old_role"));
	}
}
