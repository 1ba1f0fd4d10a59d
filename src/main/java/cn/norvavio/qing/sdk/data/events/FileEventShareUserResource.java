package cn.norvavio.qing.sdk.data.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the file share user object
 * 文件协作用户事件:
 * <pre> The data format:
 * {
 *     "fname": "test.txt",				// 文件名
 *     "fver": 1,						// 文件版本号
 *     "ext": 5,						// 文档类型
 *     "parentid": 10001, 				// 所在目录的目录id
 *     "parent_name": "file", 			// 所在目录的名称
 *     "userid" : 123456,               // 用户id
 *     "user_name" : "user"             // 用户名
 * }
 * </pre>
 */
public class FileEventShareUserResource extends FileEventBaseResource {
	private static final long serialVersionUID = -4254471570734809079L;
	/**
	 * Filled from the JSON key "userid" through the constructor parameter user_id.
	 */
	public long userid;

	public String user_name;

	/**
	 * Constructs a {@link FileEventShareUserResource} object.
	 * 
	 * @param fname
	 *            文件名
	 * @param fver
	 *            文件版本号
	 * @param ext
	 *            文档类型
	 * @param parentid
	 *            所在目录的目录id
	 * @param parent_name
	 *            所在目录的名称
	 * @param user_id
	 *            用户id
	 * @param user_name
	 *            用户名
	 */
	public FileEventShareUserResource(String fname, long fver, long ext, long parentid, String parent_name,
									  long user_id, String user_name) {
		super(fname, fver, ext, parentid, parent_name);
		this.userid = user_id;
		this.user_name = user_name;
	}

	/**
	 * Static, so this hides the base parser. EventsInfo uses it for file_share. A missing userid
	 * becomes 0 and missing names become empty strings, so an absent user cannot be told apart
	 * from id 0.
	 */
	public static FileEventShareUserResource fromJsonObject(JSONObject jsonObj) throws JSONException {
		return new FileEventShareUserResource(
				jsonObj.optString("fname"),
				jsonObj.optLong("fver"),
				jsonObj.optLong("ext"),
				jsonObj.optLong("parentid"),
				jsonObj.optString("parent_name"),
				jsonObj.optLong("userid"),
				jsonObj.optString("user_name"));
	}
}
