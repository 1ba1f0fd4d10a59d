/*
 * Wraps one registered service together with a proxy that implements StatsService, PluginService
 * and SuiteService, so callers can cast the proxy to any of them. release clears only the service
 * reference; the proxy remains.
 */
package cn.norvavio.moffice.other.service;

/**
 * 服务绑定类，定义代理服务
 */

public class ServiceBinding {

    protected IService boundService;
    protected IService proxy;

    public ServiceBinding(IService IService) {
        this.boundService = IService;
        this.proxy = new ServiceBinding.ProxyService();
    }

    protected void release() {
        this.boundService = null;
    }

    public IService getProxy() {
        return this.proxy;
    }

    /**服务代理子类**/
    class ProxyService implements StatsService, PluginService, SuiteService {
        ProxyService() {
        }

    }
}
