/*
 * The entry point an IM module implements; IMManager creates it by reflection and calls init.
 */
package cn.norvavio.work.impub;

import android.content.Context;

import cn.norvavio.work.base.NeededForReflection;

/**
 * 即时通信模块初始化
 */
@NeededForReflection
public interface IMInitBase {
    void init(Context context);
}
