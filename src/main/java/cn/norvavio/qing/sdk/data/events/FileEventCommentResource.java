package cn.norvavio.qing.sdk.data.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the file comment event data
 * 文件评论事件:
 * <pre> The data format:
 * {
 *     "fname": "test.txt",				// 文件名
 *     "fver": 1,						// 文件版本号
 *     "ext": 5,						// 文档类型
 *     "parentid": 10001, 				// 所在目录的目录id
 *     "parent_name": "file", 			// 所在目录的名称
 *     "comment_content" : "content"    // 评论内容
 * }
 * </pre>
 */
public class FileEventCommentResource extends FileEventBaseResource {
	private static final long serialVersionUID = -7472873317576636765L;

	/**
	 * Empty string, not null, when "comment_content" is absent.
	 */
	public String comment_content;
	/**
	 * Constructs a {@link FileEventCommentResource} object.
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
	 * @param comment_content
	 *            评论内容
	 */
	public FileEventCommentResource(String fname, long fver, long ext, long parentid, String parent_name, String comment_content) {
		super(fname, fver, ext, parentid, parent_name);
		this.comment_content = comment_content;
	}

	/**
	 * Static, so this hides the base fromJsonObject rather than overriding it. The call must name
	 * this class to get comment_content. Missing keys default as in the base: 0 for numbers and
	 * empty strings for text.
	 */
	public static FileEventCommentResource fromJsonObject(JSONObject jsonObj) throws JSONException {
		return new FileEventCommentResource(
				jsonObj.optString("fname"),
				jsonObj.optLong("fver"),
				jsonObj.optLong("ext"),
				jsonObj.optLong("parentid"),
				jsonObj.optString("parent_name"),
				jsonObj.optString("comment_content"));
	}
}
