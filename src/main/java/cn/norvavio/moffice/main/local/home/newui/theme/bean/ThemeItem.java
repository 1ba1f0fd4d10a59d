/*
 * Gives skins from either source one shape: a type tag, the underlying object, and a value that
 * tells skins apart.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.bean;

/**
 * 此类统一本地皮肤与网络皮肤的一些参数
 */
public interface ThemeItem {
    public enum ThemeType {
        pattern, // Push.
        color,   // 本地皮肤.
    }

    /**
     * 获取皮肤类型
     */
    public ThemeType getType();

    /**
     * 获取皮肤
     */
    public <T> T getData();

    /**
     * 获取Hash
     */
    public Object getHashCode();
}
