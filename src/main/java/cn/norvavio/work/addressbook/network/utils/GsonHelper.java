/*
 * Lazily builds and caches two Gson instances on first request: one that serializes only fields
 * marked @Expose, and one with default settings that includes all fields.
 */
package cn.norvavio.work.addressbook.network.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {

    private static Gson plainGson;
    private static Gson exposeGson;

    public static Gson getExposeGson() {
        if (exposeGson == null) {
            exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return exposeGson;
    }

    public static Gson getPlainGson() {
        if (plainGson == null) {
            plainGson = new GsonBuilder().create();
        }
        return plainGson;
    }
}
