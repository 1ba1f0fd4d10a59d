/*
 * Process-wide singleton owning a map from string keys to lists of objects, with static lifecycle
 * hooks; PortalRequest calls reset when a reply carries a session or login error code.
 */
package cn.norvavio.work.base.appcache;

import android.app.Application;

import java.util.ArrayList;

/**
 * 应用业务缓存
 */
public class AppCache {

    private static final AppCache INSTANCE = new AppCache();
    private final android.support.v4.util.ArrayMap<String, ArrayList<Object>> cache = new android.support.v4.util.ArrayMap<String, ArrayList<Object>>();

    public static AppCache getInstance() {
        return INSTANCE;
    }

    public static void init(Application app){

    }

    public static void clear(){};

    public static void reload(){

    }


    public static void release(){

    }

    public static void reset(){

    }
}
