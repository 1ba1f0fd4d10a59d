package cn.norvavio.qing.sdk.data.events;

import cn.norvavio.qing.sdk.data.AbstractData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the file event data
 * <pre> The data format:
 * {
 *     "fname": "test.txt",				// 文件名
 *     "fver": 1,						// 文件版本号
 *     "ext": 5,						// 文档类型
 *     "parentid": 10001, 				// 所在目录的目录id
 *     "parent_name": "file" 			// 所在目录的名称
 * }
 * </pre>
 */
public class FileEventBaseResource extends AbstractData {
	private static final long serialVersionUID = 9067600101081052656L;
	/**
	 * Only fname is final; the other fields can still be changed after parsing.
	 */
	public final String fname;
	public long fver;
	public long ext;
	public long parentid;
	public String parent_name;

	public FileEventBaseResource(String fname, long fver, long ext, long parentid, String parent_name) {
		this.fname = fname;
		this.fver = fver;
		this.ext = ext;
		this.parentid = parentid;
		this.parent_name = parent_name;
	}

	/**
	 * All keys are optional. Missing numbers become 0 and missing names become empty strings, so
	 * absent keys never throw.
	 */
	public static FileEventBaseResource fromJsonObject(JSONObject jsonObj) throws JSONException {
		return new FileEventBaseResource(
				jsonObj.optString("fname"),
				jsonObj.optLong("fver"),
				jsonObj.optLong("ext"),
				jsonObj.optLong("parentid"),
				jsonObj.optString("parent_name"));
	}
}
