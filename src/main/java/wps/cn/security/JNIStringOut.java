/*
 * Mutable string holder that native methods such as WSSecurity.EncryptDoc receive as an
 * out-parameter, so the caller can read back a string the native side sets, via getString.
 */
package wps.cn.security;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class JNIStringOut {
    public String mString;

    /**
     * @brief 构造方法
     */
    public JNIStringOut() {
    }

    /**
     * @brief 构造方法
     */
    public JNIStringOut(String str) {
        mString = str;
    }


    /**
     * @brief 设置输出文本
     * @param str 文本内容
     */
    public void SetString(String str) {
        mString = str;
    }

    /**
     * @brief 获取输出文本
     * @return 文本内容
     */
    public String getString() {
        return mString;
    }
}
