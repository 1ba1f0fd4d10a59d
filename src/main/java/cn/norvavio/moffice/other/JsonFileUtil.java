/*
 * Reads a JSON file into an object with Gson, optionally decrypting its text with TeaCipher before
 * parsing; a missing file, or any failure while reading, decrypting or parsing, yields null.
 */
package cn.norvavio.moffice.other;

import cn.norvavio.moffice.util.LogUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

public class JsonFileUtil {

  private final static String TAG = null;

  private static Gson gson;

  private static Gson getGson() {
    if (gson == null) {
      // Built once and reused; only fields annotated with @Expose are read, so fields without the
      // annotation keep their default values.
      gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }
    return gson;
  }

  public static <T> T loadJsonFile(String jsonFilePath, Class<T> type) {
    return loadJsonFileWithKey(jsonFilePath, type, null);
  }

  public static <T> T loadJsonFileWithKey(String jsonFilePath,
      Class<T> type, String key) {
    T ret = null;
    try {
      File file = new File(jsonFilePath);
      if (file.exists()) {
        String json = FileUtil.readFileToString(jsonFilePath);
        if (key != null) {
          json = TeaCipher.decryptString(json, key);
        }
        ret = getGson().fromJson(json, type);
      }
    } catch (Exception e) {
      LogUtil.logWarnWithThrowable(TAG, "Exception", e);
    }
    return ret;
  }
}
