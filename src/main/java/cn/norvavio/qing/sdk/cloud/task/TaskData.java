/*
 * JSON-backed task parameters; fromJson returns null instead of throwing when the string cannot be
 * parsed.
 */
package cn.norvavio.qing.sdk.cloud.task;

import cn.norvavio.qing.sdk.param.JSONParam;

import org.json.JSONException;

public class TaskData extends JSONParam {

	public TaskData() {
		super();
	}

	public TaskData(String json) throws JSONException {
		super(json);
	}

	public static TaskData fromJson(String json) {
		TaskData data = null;
		try {
			data = new TaskData(json);
		} catch (JSONException ex) {
		}
		return data;
	}

}
