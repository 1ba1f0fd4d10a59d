/*
 * Static JNI entry points backed by the securitysdk native library: one sets a template directory,
 * and the other two take document paths and return native status codes. EncryptDoc also takes a
 * JNIStringOut through which the native side can return a string.
 */
package wps.cn.security;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class WSSecurity {

    static {
        // Loading in the static initialiser puts the library in place before any native method
        // here is first called; if it is missing, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("securitysdk");
    }
    /*-----------------------------------------------------------------------------------------
    函数功能：设置模板目录
    -------------------------------------------------------------------------------------------*/
    public static native void SetTemplateDir(String strTemplateDir);

    /*-----------------------------------------------------------------------------------------
    函数功能：加密文档
    -------------------------------------------------------------------------------------------*/
    public static native int EncryptDoc(String strSrcDocFilePath,String strDstDocFilePath, JNIStringOut guidcallback);

    /*-----------------------------------------------------------------------------------------
    函数功能：解密文档
    -------------------------------------------------------------------------------------------*/
    public static native int DecryptDoc(String strDstDocFilePath, String saveasfileappend);
}
