/*
 * Reads an Android system property through reflection on android.os.SystemProperties and returns
 * the caller's default when the lookup fails.
 */
package cn.norvavio.moffice.other;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyUtil {
    /**
     * 可以调用一些系统隐藏的方法（例如get("sys.getprop.key", "")）来获取hidden property。
     * 反射失败时返回默认值。
     */
    public static String getSystemProperty(String propName, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get" ,String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored. Unchecked exceptions
            // other than IllegalArgumentException, such as a ClassCastException, still propagate.
            value = (String) get.invoke(cls, propName, defaultValue);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        return value;
    }

}
