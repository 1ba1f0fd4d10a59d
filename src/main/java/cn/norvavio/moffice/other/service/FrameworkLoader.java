/*
 * Contract for a plugin framework that is initialized with a context and reports whether it is
 * ready.
 */
package cn.norvavio.moffice.other.service;

import android.content.Context;

/**
 * 插件框架接口
 */

public interface FrameworkLoader {
    void initialize(Context context);

    boolean isReady();
}
