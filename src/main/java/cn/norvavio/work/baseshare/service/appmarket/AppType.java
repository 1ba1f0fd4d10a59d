package cn.norvavio.work.baseshare.service.appmarket;

public enum AppType {
    /**
     * Ordinal crosses binder; unknown is the fallback for unmatched ints.
     */
    unknown,web,apk
}
