/*
 * Resolves a user id to UserInfo by one of three routes: a fixed entry for one reserved id, a
 * public service account lookup for ids AccountIdUtils accepts, or a synchronous
 * GetIMUserInfoRequest through RequestLoader2 for every other id. If that request fails or returns
 * no users, the same request is re-queued as a second attempt. The callback on that retry forwards
 * the first user to GroupInfoCache.notifyUserInfo, so the caller gets null now and the cache
 * listener gets the result later. A separate method compares a team's cached member count with the
 * configured chat maximum.
 */
package cn.norvavio.work.impub.chat.cache;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.data.PubPreferences;
import cn.norvavio.work.base.publicservice.PublicServiceManager;
import cn.norvavio.work.base.publicservice.beans.PublicServiceInfo;
import cn.norvavio.work.impub.network.request.UserInfoListHolder;
import cn.norvavio.work.impub.network.requests.GetIMUserInfoRequest;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.utils.AccountIdUtils;

/**
 * Load user info from public service accounts, or from server
 */
public class UserInfoLoader {
    public UserInfoLoader() {
        init();
    }

    private static class InstanceHolder {
        static UserInfoLoader instance = new UserInfoLoader();
    }

    public static UserInfoLoader getInstance() {
        return InstanceHolder.instance;
    }

    private void init() {
    }

    /**
     * Load user info
     * @param userId Specified user id.
     * @return  Return user info if found locally or loaded from server, otherwise queue a request to server, then return null.
     */
    public UserInfo getUserInfo(String userId) {
        // Stays null for an unknown public account, when findRequest already returns a request for
        // this id, or when the synchronous request gives no data.
        UserInfo userInfo = null;

        if ("-1000".equals(userId)) { // 系统管理员
            userInfo = new UserInfo(userId, BaseApplication.getInstance().getResources().getString(R.string.sys_admin_name), null);
        } else if (AccountIdUtils.isValidAccount(userId)) {
            userInfo = getLocalUserInfo(userId);
        } else {
            // A non-null result here makes the method skip the network entirely and return null.
            RequestBase request = RequestLoader2.getInstance().findRequest(userId);
            if (request == null) {
                GetIMUserInfoRequest getIMUserInfoRequest = new GetIMUserInfoRequest(userId);
                // The tag is the same user id string that findRequest is given above.
                getIMUserInfoRequest.setTag((Object) userId);
                getIMUserInfoRequest.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
                // Runs the request synchronously and returns its holder; the cast relies on this
                // request type producing a UserInfoListHolder.
                UserInfoListHolder imUserInfosHolder = (UserInfoListHolder) RequestLoader2.getInstance().execute(getIMUserInfoRequest);
                if (!imUserInfosHolder.isOk() || !imUserInfosHolder.hasData()) {
                    // Only on failure or an empty list is the same request switched to
                    // FLAG_SECOND, given a callback and queued, so its result reaches callers only
                    // through the GroupInfoCache listener.
                    getIMUserInfoRequest.setRequestType(RequestBase.RequestFlags.FLAG_SECOND);
                    getIMUserInfoRequest.addResultCallback(new IResponseCtrl.ResultCallback<UserInfoListHolder>() {
                        @Override
                        public void onResult(UserInfoListHolder holder) {
                            if (holder.isOk() && holder.hasData()) {
                                // Only the first user in the list is used, since a single id was
                                // requested.
                                GroupInfoCache.getInstance().notifyUserInfo(holder.getUsers().get(0));
                            }
                        }
                    });
                    RequestLoader2.getInstance().addRequest(getIMUserInfoRequest);
                } else {
                    UserInfo user = imUserInfosHolder.getUsers().get(0);
                    String nickname = user.getName();
                    String pic = user.getPortrait();
                    // A new UserInfo is built from the name and portrait, keyed by the requested
                    // id rather than the server object's.
                    userInfo = new UserInfo(userId, nickname, pic);
                }
            }
        }
        return userInfo;
    }

    /**
     * 判断是否是大群
     */
    public boolean isLargeTeam(String teamId) {
        // A missing team counts as 0 members.
        TeamBean teamBean = TeamInfoData.getInstance().getCachedTeamForced(teamId);
        int count = 0;
        if (teamBean != null) {
            count = teamBean.getMemberCount();
        }
        // The comparison is strictly greater than, so 500 members against a maximum of 500 returns
        // false.
        return count > PubPreferences.getChatUserMaxCount();
    }

    private UserInfo getLocalUserInfo(String accountId) {
        PublicServiceInfo pui = PublicServiceManager.getInstance().getDetail(accountId);
        if (pui != null) {
            // The id comes from the service record, not from the argument.
            return new UserInfo(pui.getId(), pui.getName(), pui.getPortraitUri());
        }
        return null;
    }
}
