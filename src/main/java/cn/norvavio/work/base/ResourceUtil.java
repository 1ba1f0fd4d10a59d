/*
 * Looks up resources through BaseApplication.getInstance(), so it works only once that instance
 * exists. Style ids are resolved by name at runtime, and styleable arrays and indices are read by
 * reflection from the generated R.styleable class.
 */
package cn.norvavio.work.base;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * 获取资源ID的工具类
 */
public class ResourceUtil {

    public static int getStyleId(String name) {
        // getIdentifier returns 0 when no style of that name exists in the app package.
        return getResources().getIdentifier(name, "style", getPackageName());

    }

    public static Resources getResources() {

        return getContext().getResources();
    }

    private static Context getContext() {
        return BaseApplication.getInstance();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    private static String getPackageName() {
        return getContext().getPackageName();
    }

    public static int[] getIntArray(String name) {
        try {
            // Reads a static field by name; any failure or a non-int[] value yields null.
            Field f = R.styleable.class.getDeclaredField(name);
            Object value = f.get(R.styleable.class);
            if (value instanceof int[]) {
                return (int[]) value;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static int getInt(String name) {
        try {
            Field f = R.styleable.class.getDeclaredField(name);
            // A missing field or a value that is not an Integer returns 0, which is also a valid
            // styleable index.
            return ((Integer) f.get(R.styleable.class)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }
}
