/*
 * Keeps one lazily built Gson that handles only fields marked @Expose, and wraps it to parse JSON
 * into an object or a list; computeContentMd5 also uses it to serialize request extras.
 */
package cn.norvavio.work.yunsdk.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

	private static Gson gson;
	
	public static Gson getGson(){
		if (gson == null) {
			gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.create();
		}
		return gson;
	}
	
	public static <T> T fromJson(String json, Class<T> classOfT) {
		return getGson().fromJson(json, classOfT);
	}
	@SuppressWarnings("unchecked")
	public static <T> List<T> fromJsonList(String json, TypeToken type) {
		return (ArrayList<T>)getGson().fromJson(json, type.getType());
	}
	
}
