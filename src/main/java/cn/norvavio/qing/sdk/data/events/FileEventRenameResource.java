package cn.norvavio.qing.sdk.data.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the file rename event data
 * <pre> The data format:
 * {
 *     "fname": "test.txt",				// 文件名
 *     "fver": 1,						// 文件版本号
 *     "ext": 5,						// 文档类型
 *     "parentid": 10001, 				// 所在目录的目录id
 *     "parent_name": "file", 			// 所在目录的名称
 *     "old_fname": "oldfile"    		// 旧文件名
 * }
 * </pre>
 */
public class FileEventRenameResource extends FileEventBaseResource {
	private static final long serialVersionUID = -5813543960533067528L;
	/**
	 * The name before the rename; fname holds the current one.
	 */
	public String old_fname;

	/**
	 * Constructs a {@link FileEventRenameResource} object.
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
	 * @param old_fname
	 *            旧文件名
	 */
	public FileEventRenameResource(String fname, long fver, long ext, long parentid, String parent_name, String old_fname) {
		super(fname, fver, ext, parentid, parent_name);
		this.old_fname = old_fname;
	}

	/**
	 * Static, so this hides FileEventBaseResource.fromJsonObject. EventsInfo picks this one for
	 * file_rename. A missing old_fname becomes an empty string, as do the other missing text keys.
	 */
	public static FileEventRenameResource fromJsonObject(JSONObject jsonObj) throws JSONException {
		return new FileEventRenameResource(
				jsonObj.optString("fname"),
				jsonObj.optLong("fver"),
				jsonObj.optLong("ext"),
				jsonObj.optLong("parentid"),
				jsonObj.optString("parent_name"),
				jsonObj.optString("old_fname"));
	}
}
