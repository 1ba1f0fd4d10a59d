package cn.norvavio.qing.sdk.data.events;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the group name
 * 群组重命名事件:
 * <pre> The data format:
 * {
 *     "old_name": "test.txt"				// 旧群组名
 * }
 * </pre>
 */
public class GroupEventRenameResource extends AbstractData {
	private static final long serialVersionUID = 5193737351021367878L;
	public String old_name;

	/**
	 * Constructs a {@link GroupEventRenameResource} object.
	 * 
	 * @param old_name
	 *            旧群组名
	 */
	public GroupEventRenameResource(String old_name) {
		this.old_name = old_name;
	}

	/**
	 * Used for group_rename. A missing old_name becomes an empty string rather than null.
	 */
	public static GroupEventRenameResource fromJsonObject(JSONObject jsonObj) throws JSONException {
		return new GroupEventRenameResource(
				jsonObj.optString("old_name"));
	}
}
