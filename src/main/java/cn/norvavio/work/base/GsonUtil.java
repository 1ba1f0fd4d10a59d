/*
 * Keeps two lazily built shared Gson instances: one that reads and writes only fields marked with
 * @Expose, used by the static fromJson, toJson and fromJsonList helpers, and one with default
 * settings for callers that need every field.
 */
package cn.norvavio.work.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName GsonUtil.java
 * @Description: 实现JSON属性宁缺勿滥原则，不添加@Expose注解的字段，不会写入和解析json格式
 */
public class GsonUtil {
    public static Gson getExposeGson() {
        if (exposeGson == null) {
            exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return exposeGson;
    }

    public GsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> entity) {
        return getExposeGson().fromJson(json, entity);
    }

    public static <T> String toJson(T entity) {
        return getExposeGson().toJson(entity);
    }

    public static <T> List<T> fromJsonList(String json, TypeToken type) {
        // The result is cast to ArrayList, so the TypeToken must describe a list type that Gson
        // builds as an ArrayList, such as List<Foo>.
        return (ArrayList) getExposeGson().fromJson(json, type.getType());
    }

    private static Gson exposeGson;

    public static Gson getPlainGson() {
        if (plainGson == null) {
            plainGson = new GsonBuilder().create();
        }
        return plainGson;
    }

    private static Gson plainGson;
}
