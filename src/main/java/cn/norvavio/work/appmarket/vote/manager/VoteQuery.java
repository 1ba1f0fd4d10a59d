/*
 * Builds and posts the portal request that lists a user's votes, sending the held token and user
 * id as parameters, with retry.
 */
package cn.norvavio.work.appmarket.vote.manager;

import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.util.CompanySettingsUtils;

public class VoteQuery {
    /**
     * Built once when the class loads, so every later query uses the login server URL read at that
     * moment.
     */
    private final static String QUERY_URL = getServerUrl() + "/portal/vote/query-by-userId";

    public String userId;
    public String token;

    public VoteQuery(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    private PortalRequest buildRequest(String url) {
        return new PortalRequest()
                .addParam("token", token)
                .addParam("userId", userId)
                .setUrl(url);
    }

    private static String getServerUrl() {
        return CompanySettingsUtils.getInstance().getLoginServerUrl();
    }

    private void send(PortalRequest request, DefaultResponseCallback callback) {
        request.postWithRetry(callback);
    }

    public void query(DefaultResponseCallback callback) {
        send(buildRequest(QUERY_URL), callback);
    }
}
