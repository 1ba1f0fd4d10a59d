package cn.norvavio.work.base.util;

/**
 * Callback of a raw portal request (PortalRequest.postWithCallback).
 */
public interface Callback extends okhttp3.Callback {
}
