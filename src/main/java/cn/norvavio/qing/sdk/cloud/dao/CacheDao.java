/*
 * Reads and writes the cached-size figure kept in a UserCacheConfig for one app and session. Each
 * call builds and loads a fresh config object, so nothing is held between calls.
 */
package cn.norvavio.qing.sdk.cloud.dao;

import cn.norvavio.qing.sdk.cloud.file.UserCacheConfig;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.session.Session;

/**
 * daemon本地缓存函数
 */
public class CacheDao {

    /**
     * 获取已缓存大小
     *
     * @param appId 应用ID
     */
    public static long getCurrentCacheSize(String appId, Session session) throws QingException {
        UserCacheConfig userFileCacheConfig = new UserCacheConfig(appId, session);
        userFileCacheConfig.load();
        long size = userFileCacheConfig.getCurrentSize();
        return size;
    }

    /**
     * 设置已缓存大小
     *
     * @param appId 应用ID
     */
    public static void setCurrentCacheSize(String appId, Session session, long size) throws QingException {
        UserCacheConfig fileCacheConfig = new UserCacheConfig(appId, session);
        // The config is loaded before the size is set, so the save starts from the stored state
        // rather than from a blank object.
        fileCacheConfig.load();
        fileCacheConfig.setCurrentSize(size);
        fileCacheConfig.save();
    }
}
