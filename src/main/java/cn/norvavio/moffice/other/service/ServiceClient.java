/*
 * Base for clients of ServiceRegistry. bindService registers a service under one name and
 * registerServices under several; addListener watches a name, and postEvent forwards a named event
 * to EventBroadcaster.
 */
package cn.norvavio.moffice.other.service;

public abstract class ServiceClient {

    public ServiceRegistration bindService(String name, IService service) {
        return registerServices(new String[]{name}, service);
    }

    public ServiceRegistration registerServices(String[] names, IService service) {
        return ServiceRegistry.register(names, service);
    }

    public void addListener(String name, ServiceListener listener) {
        ServiceRegistry.addListener(name, listener);
    }

    public void postEvent(String name, Object... args) {
        EventBroadcaster.broadcast(name, args);
    }
}
