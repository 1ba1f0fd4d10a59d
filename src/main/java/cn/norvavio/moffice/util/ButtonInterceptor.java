/*
 * Callback that receives a FloatingActionController and returns a boolean result.
 */
package cn.norvavio.moffice.util;

public interface ButtonInterceptor {
    boolean intercept(FloatingActionController controller);
}
