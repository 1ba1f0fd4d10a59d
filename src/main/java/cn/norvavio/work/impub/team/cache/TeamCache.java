/*
 * Keeps team objects in memory and announces each stored TeamBean to the IM team listener.
 */
package cn.norvavio.work.impub.team.cache;

import android.support.v4.util.LruCache;

import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.message.TeamEvent;

/**
 * Single process-wide team cache. Entries sit in an LruCache created with 500, keyed by the string given
 * to put.
 */
public class TeamCache {

    /**
     * The JVM creates the instance when getInstance first touches this holder class, once per
     * class loader.
     */
    private static class InstanceHolder {
        static TeamCache instance = new TeamCache();
    }

    public static TeamCache getInstance() {
        return InstanceHolder.instance;
    }

    private LruCache<String, Object> cache = new LruCache<>(500);

    private TeamCache() {}

    /**
     * Returns null when the key was never stored or has been evicted.
     */
    public Object get(String sub) {
        return cache.get(sub);
    }

    /**
     * Any object may be stored; only TeamBean values trigger a TeamEvent, named by the bean's id
     * with type 1, which may differ from the key. LruCache rejects null keys and values with an
     * exception.
     */
    public void put(String sub, Object teamBean) {
        cache.put(sub, teamBean);
        if (teamBean instanceof TeamBean) {
            TeamBean teamBeanObject = (TeamBean) teamBean;
            IMManager.getInstance().getTeamListener().onTeamEvent(new TeamEvent(teamBeanObject.getId(),
                    1));
        }
    }

    /**
     * Removes silently; no event is sent.
     */
    public void remove(String id) {
        cache.remove(id);
    }
}
