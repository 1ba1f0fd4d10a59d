package cn.norvavio.work.base;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * 获取资源ID的工具类
 */
public class ResourceUtil {

    /**
     * Looks up a style by name in the application package. getIdentifier returns 0 when no such
     * style exists.
     */
    public static int getStyleId(String name) {
        return getResources2().getIdentifier(name, "style", getPackageName2());

    }

    public static Resources getResources2() {

        return getContext().getResources();
    }

    private static Context getContext() {
        return BaseApplication.getInstance();
    }

    public static String getString6(int id) {
        return getResources2().getString(id);
    }

    public static int getColor2(int id) {
        return getResources2().getColor(id);
    }

    private static String getPackageName2() {
        return getContext().getPackageName();
    }

    /**
     * Reads an R.styleable entry by field name through reflection. Returns null if the field is
     * missing or is not an int array.
     */
    public static int[] getIntArray(String name) {
        try {
            Field f = R.styleable.class.getDeclaredField(name);
            Object value = f.get(R.styleable.class);
            if (value instanceof int[]) {
                return (int[]) value;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns 0 on any failure, which cannot be told apart from a genuine 0 value.
     */
    public static int getInt(String name) {
        try {
            Field f = R.styleable.class.getDeclaredField(name);
            return ((Integer) f.get(R.styleable.class)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }
}
