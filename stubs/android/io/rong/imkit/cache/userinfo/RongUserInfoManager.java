package io.rong.imkit.cache.userinfo;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/** Stand-in for the RongCloud IM kit's user info cache: RongContext's cache, filled from the app's user info provider. */
public class RongUserInfoManager {

    public interface PublicServiceProfileProvider {
        boolean hasPublicServiceMenu(String serviceId);
    }

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private PublicServiceProfileProvider publicServiceProfileProvider;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo(String userId) {
        return RongContext.getInstance() == null ? null : RongContext.getInstance().getUserInfoFromCache(userId);
    }

    public void setUserInfo(UserInfo info) {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().refreshUserInfoCache(info);
        }
    }

    public void setPublicServiceProfileProvider(PublicServiceProfileProvider provider) {
        publicServiceProfileProvider = provider;
    }

    public PublicServiceProfileProvider getPublicServiceProfileProvider() {
        return publicServiceProfileProvider;
    }
}
