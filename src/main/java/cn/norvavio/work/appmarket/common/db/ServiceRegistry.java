/*
 * Keeps one lazily created service object per name for the whole process, built by the name switch
 * in createService. getService caches the first instance it creates, so every caller that asks for
 * app_dao shares the same AppDaoImpl and its listeners.
 */
package cn.norvavio.work.appmarket.common.db;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.work.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务注册
 */
public class ServiceRegistry {
    private static ServiceRegistry instance;
    private Map<String, Object> services = new HashMap<String, Object>();

    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry(BaseApplication.getInstance());
        }

        return instance;
    }

    private ServiceRegistry(Context context) {

    }

    private Object createService(String name) {
        if (name.equals("app_dao")) {
            return new AppDaoImpl();
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name is null");
        }

        Object service = services.get(name);
        // An unknown name maps to null. The null is stored but does not count as a hit, so
        // creation is tried again on every call.
        if (service == null) {
            service = createService(name);
            services.put(name, service);
        }

        // The cast is unchecked, so asking for the wrong type fails with ClassCastException at the
        // caller's assignment.
        return (T) service;
    }


}
