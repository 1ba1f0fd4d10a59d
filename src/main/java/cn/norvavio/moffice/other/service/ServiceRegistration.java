/*
 * Records, for one service, a binding for each name it is registered under, and keeps those names
 * in step with ServiceRegistry.
 */
package cn.norvavio.moffice.other.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务注册类
 */

public class ServiceRegistration {
    private Map<String, ServiceBinding> servicesByName = new HashMap();
    private IService owner;

    protected ServiceRegistration(IService IService) {
        this.owner = IService;
    }

    public ServiceBinding getBinding(String name) {
        return this.servicesByName.get(name);
    }

    public boolean hasName(String name) {
        // Names the registry no longer knows are dropped here too, so hasName both answers the
        // question and prunes stale entries.
        if(!ServiceRegistry.isRegistered(name)) {
            if(this.servicesByName.containsKey(name)) {
                this.servicesByName.remove(name);
            }

            return false;
        } else {
            return this.servicesByName.containsKey(name);
        }
    }

    protected ServiceBinding register(String name) {
        if(this.servicesByName.containsKey(name)) {
            throw new IllegalStateException(name + " has already been registered");
        } else {
            ServiceBinding binding = new ServiceBinding(this.owner);
            this.servicesByName.put(name, binding);
            return binding;
        }
    }

    public void unregister(String name) {
        // The local binding is removed first, then the registry entry, whose listeners hear
        // onUnregistered; the binding is released last.
        ServiceBinding binding = this.servicesByName.remove(name);
        ServiceRegistry.unregister(name, this);
        if(binding != null) {
            binding.release();
        }

    }

}
