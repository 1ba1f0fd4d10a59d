/*
 * Callbacks that ServiceRegistry invokes when a service name is registered or removed.
 */
package cn.norvavio.moffice.other.service;

/**
 * 服务监听接口
 */

public interface ServiceListener {
    void onUnregistered(String service);

    void onRegistered(String service, ServiceBinding binding);
}
