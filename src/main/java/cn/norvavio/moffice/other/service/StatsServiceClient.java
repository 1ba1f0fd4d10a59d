/*
 * Singleton client that watches the KSO_STAT_ANALYTICS service name and keeps that service's proxy
 * in a static field while it is registered. record sends events straight through StatBroadcaster,
 * not through that proxy.
 */
package cn.norvavio.moffice.other.service;

import cn.norvavio.moffice.other.StatBroadcaster;

/**
 * 统计服务客户端
 */

public class StatsServiceClient extends ServiceClient {

    private static StatsService statsService;
    private ServiceListener statsListener = new ServiceListener() {
        @Override
        public void onUnregistered(String name) {
            if(name.equals("cn.norvavio.moffice.KSO_STAT_ANALYTICS")) {
                StatsServiceClient.statsService = null;
            }
        }

        @Override
        public void onRegistered(String name, ServiceBinding binding) {
            if(name.equals("cn.norvavio.moffice.KSO_STAT_ANALYTICS")) {
                // The cast to StatsService works because ServiceBinding's proxy implements that
                // interface.
                StatsServiceClient.statsService = (StatsService)binding.getProxy();
            }
        }
    };

    /**单例对象**/
    private static StatsServiceClient instance;

    /**构造器**/
    private StatsServiceClient() {
        // statsListener is already set here, because field initializers run before the constructor
        // body. If the service is already registered, the listener fires inside this call.
        this.addListener("cn.norvavio.moffice.KSO_STAT_ANALYTICS", this.statsListener);
    }

    /**
     * Sends one named event to the stats analytics.
     */
    public void record(String event) {
        StatBroadcaster.sendEvent(event);
    }

    public static StatsServiceClient getInstance() {
        // Created on the first call and reused after that.
        if(instance == null) {
            instance = new StatsServiceClient();
        }

        return instance;
    }

}
