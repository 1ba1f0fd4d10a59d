/*
 * Static registry that maps services and names to their registrations and notifies listeners as
 * names come and go. register creates or reuses one ServiceRegistration per service, moves each
 * name to it and fires onRegistered. ServiceRegistration.unregister calls back into unregister
 * here, which fires onUnregistered. addListener replays a current registration at once, so a
 * listener sees the service whether it was added before or after registration. A name belongs to
 * at most one registration at a time.
 */
package cn.norvavio.moffice.other.service;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 服务注册工具类
 */

public class ServiceRegistry {
    private static Map<IService, ServiceRegistration> registrationsByService;
    private static Map<String, ServiceRegistration> registrationsByName;
    private static Map<String, List<ServiceListener>> listenersByName;

    public ServiceRegistry() {
    }

    @SuppressLint({"NewApi"})
    public static ServiceRegistration register(String[] names, IService service) {
        if (service == null) {
            throw new IllegalArgumentException("IService is null");
        } else if (names == null) {
            throw new IllegalArgumentException("Name array is null");
        } else if (names.length == 0) {
            throw new IllegalArgumentException("Size of Name array is 0");
        } else {
            // There is one registration per service object, looked up by HashMap key equality, so
            // calling register again with the same service adds names to that registration.
            ServiceRegistration reg = registrationsByService.get(service);
            if (reg == null) {
                reg = new ServiceRegistration(service);
                registrationsByService.put(service, reg);
            }
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                // Checked inside the loop, so the names before a bad one are already registered
                // when the exception is thrown; {"a", ""} leaves "a" bound.
                if (name == null || name.isEmpty()) {
                    throw new IllegalArgumentException("The name at index " + i + " is null or empty");
                }

                ServiceRegistration existingReg = registrationsByName.get(name);
                if (existingReg != null) {
                    // The same registration still holding the name means a repeat, as in {"a",
                    // "a"}, so the second "a" is skipped with no new notification.
                    if (existingReg == reg) {
                        if (existingReg.hasName(name)) {
                            continue;
                        }
                    } else {
                        // A name owned by another service is taken over; the old owner's listeners
                        // get onUnregistered before the new binding is announced.
                        existingReg.unregister(name);
                    }
                }

                ServiceBinding binding = reg.register(name);
                registrationsByName.put(name, reg);
                List<ServiceListener> listeners = (List) listenersByName.get(name);
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        ServiceListener listener = (ServiceListener) iterator.next();
                        listener.onRegistered(name, binding);
                    }
                }
            }

            return reg;
        }
    }

    @SuppressLint({"NewApi"})
    public static void addListener(String name, ServiceListener listener) {
        if (name == null) {
            throw new IllegalArgumentException("The name of service bound to is null");
        } else if (name.isEmpty()) {
            throw new IllegalArgumentException("The name of service bound to is empty");
        } else if (listener == null) {
            throw new IllegalArgumentException("The ServiceConnector is null");
        } else {
            List<ServiceListener> listeners = (List) listenersByName.get(name);
            if (listeners != null) {
                // A listener already in the list, compared by equals, is neither added nor called
                // again.
                if (listeners.contains(listener)) {
                    return;
                }
            } else {
                listeners = new ArrayList<>();
                listenersByName.put(name, listeners);
            }

            listeners.add(listener);
            ServiceRegistration reg = registrationsByName.get(name);
            // If the name is already registered, the new listener is told at once with the current
            // binding.
            if (reg != null) {
                listener.onRegistered(name, reg.getBinding(name));
            }

        }
    }

    @SuppressLint({"NewApi"})
    protected static void unregister(String name, ServiceRegistration registration) {
        if (name != null && !name.isEmpty()) {
            if (registration == null) {
                throw new IllegalArgumentException("Registration is null");
            } else if (registrationsByName.get(name) == registration) {
                ServiceRegistration serviceRegistration = registrationsByName.remove(name);
                if (serviceRegistration == registration) {
                    List<ServiceListener> listeners = (List) listenersByName.get(name);
                    if (listeners != null) {
                        Iterator iterator = listeners.iterator();

                        while (iterator.hasNext()) {
                            ServiceListener listener = (ServiceListener) iterator.next();
                            listener.onUnregistered(name);
                        }
                    }

                }
            }
        }
    }

    /**
     * The services registered now.
     */
    static synchronized List<IService> getServices() {
        // Returns a copy, so later registrations don't change the returned list.
        return new ArrayList<IService>(registrationsByService.keySet());
    }

    @SuppressLint({"NewApi"})
    public static boolean isRegistered(String name) {
        return name != null && !name.isEmpty() ? registrationsByName.containsKey(name) : false;
    }

    static {
        // The maps are created here, and class initialization runs this before any static method
        // can use them.
        registrationsByService = new HashMap();
        registrationsByName = new HashMap();
        listenersByName = new HashMap();
    }
}
