package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.AccountCompanyInfo;
import cn.norvavio.qing.sdk.data.AccountUserInfo;
import cn.norvavio.qing.sdk.data.CdKeyInfo;
import cn.norvavio.qing.sdk.data.LicenseInfo;
import cn.norvavio.qing.sdk.data.SpaceInfo;
import cn.norvavio.qing.sdk.data.VipInfo;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.net.ApiRequest;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Calls of the account server: sign-in, sessions, the user's profile, company, vip, space,
 * licence and CD key. Replies have the same envelope as the cloud server's ({"result":"ok",...});
 * calls for a signed-in user carry its wps_sid as a cookie.
 */
public class AccountAPI extends ServerAPI {

    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;

    private AccountAPI() {
    }

    public static ApiResponse<Void> checkServerConnected(String server) throws QingException {
        return perform(request(GET, server + "/api/server/check", null), null);
    }

    public static ApiResponse<Session> login(String server, String username, String password) throws QingException {
        ApiRequest login = request(POST, server + "/api/login", null);
        login.addPostParam("username", username);
        login.addPostParam("password", password);
        return perform(login, SESSION);
    }

    public static ApiResponse<Session> loginFromThirdParty(String server, String provider, String openId, String accessToken,
                                                           String type, boolean hasBind) throws QingException {
        ApiRequest login = request(POST, server + "/api/login/thirdparty", null);
        login.addPostParam("provider", provider);
        login.addPostParam("openid", openId);
        login.addPostParam("access_token", accessToken);
        login.addPostParam("type", type);
        login.addPostParam("hasbind", hasBind);
        return perform(login, SESSION);
    }

    public static ApiResponse<Void> bindAccount(String server, String wpsSid, String mobile, String email, String code,
                                                String type) throws QingException {
        ApiRequest bind = request(POST, server + "/api/user/bind", wpsSid);
        bind.addPostParam("mobile", mobile);
        bind.addPostParam("email", email);
        bind.addPostParam("code", code);
        bind.addPostParam("type", type);
        return perform(bind, null);
    }

    /**
     * Exchanges the ssid that a web sign-in hands over for a session.
     */
    public static ApiResponse<Session> getExchange(String server, String ssid) throws QingException {
        ApiRequest exchange = request(POST, server + "/api/session/exchange", null);
        exchange.addPostParam("ssid", ssid);
        return perform(exchange, SESSION);
    }

    public static ApiResponse<Session> getSessionByWpsSid(String server, String wpsSid) throws QingException {
        return perform(request(GET, server + "/api/session", wpsSid), SESSION);
    }

    public static ApiResponse<Void> logout(String server, String wpsSid) throws QingException {
        return perform(request(POST, server + "/api/logout", wpsSid), null);
    }

    public static ApiResponse<AccountUserInfo> getUserDetail(String server, String wpsSid) throws QingException {
        return perform(request(GET, server + "/api/user", wpsSid), new Payload<AccountUserInfo>("user") {
            @Override
            AccountUserInfo parse(JSONObject json) throws JSONException {
                return AccountUserInfo.fromJsonObject(json);
            }
        });
    }

    public static ApiResponse<AccountCompanyInfo> getCompanyInfo(String server, long companyId) throws QingException {
        return perform(request(GET, server + "/api/companies/" + companyId, null), new Payload<AccountCompanyInfo>("company") {
            @Override
            AccountCompanyInfo parse(JSONObject json) throws JSONException {
                return AccountCompanyInfo.fromJsonObject(json);
            }
        });
    }

    public static ApiResponse<VipInfo> getVipInfo(String server, String userId) throws QingException {
        return perform(request(GET, server + "/api/users/" + userId + "/vip", null), new Payload<VipInfo>("vip_info") {
            @Override
            VipInfo parse(JSONObject json) throws JSONException {
                return VipInfo.fromJsonObject(json);
            }
        });
    }

    public static ApiResponse<SpaceInfo> getSpace(String server, String userId) throws QingException {
        return perform(request(GET, server + "/api/users/" + userId + "/space", null), new Payload<SpaceInfo>("space") {
            @Override
            SpaceInfo parse(JSONObject json) throws JSONException {
                return SpaceInfo.fromJsonObject(json);
            }
        });
    }

    /**
     * The phone number and email bound to an account, under "phone" and "email".
     */
    public static ApiResponse<HashMap<String, String>> getPhoneAndEmail(String server, String account) throws QingException {
        UrlHelper url = new UrlHelper(server + "/api/user/contact");
        url.addQueryParam("account", account);
        return perform(request(GET, url.getUrl(), null), new ApiResponseExtractor<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> extractFrom(ApiResult result) {
                if (!result.isOk()) {
                    return null;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("phone", result.data.optString("phone"));
                map.put("email", result.data.optString("email"));
                return map;
            }
        });
    }

    public static ApiResponse<String> getXiaomiLoginUrl(String server) throws QingException {
        return perform(request(GET, server + "/api/login/xiaomi", null), URL);
    }

    /**
     * A url that opens targetUrl already signed in as the session's user.
     */
    public static ApiResponse<String> reqestRedirectUrlForLogin(String server, String wpsSid, String targetUrl) throws QingException {
        UrlHelper url = new UrlHelper(server + "/api/login/redirect");
        url.addQueryParam("url", targetUrl);
        return perform(request(GET, url.getUrl(), wpsSid), URL);
    }

    public static ApiResponse<Void> updateAddressInfo(String server, String wpsSid, String province, String city,
                                                      String district, String address) throws QingException {
        ApiRequest update = request(PUT, server + "/api/user/address", wpsSid);
        update.addPostParam("province", province);
        update.addPostParam("city", city);
        update.addPostParam("district", district);
        update.addPostParam("address", address);
        return perform(update, null);
    }

    public static ApiResponse<Void> updateBirthtime(String server, String wpsSid, long birthTime) throws QingException {
        ApiRequest update = request(PUT, server + "/api/user/birthday", wpsSid);
        update.addPostParam("birth_time", birthTime);
        return perform(update, null);
    }

    public static ApiResponse<Void> updateGender(String server, String wpsSid, String gender) throws QingException {
        ApiRequest update = request(PUT, server + "/api/user/gender", wpsSid);
        update.addPostParam("sex", gender);
        return perform(update, null);
    }

    public static ApiResponse<Void> updateJobHobbies(String server, String wpsSid, String job, String hobbies,
                                                     String industry) throws QingException {
        ApiRequest update = request(PUT, server + "/api/user/job", wpsSid);
        update.addPostParam("job", job);
        update.addPostParam("hobbies", hobbies);
        update.addPostParam("industry", industry);
        return perform(update, null);
    }

    public static ApiResponse<Void> updateUserNickName(String server, String wpsSid, String nickname) throws QingException {
        ApiRequest update = request(PUT, server + "/api/user/nickname", wpsSid);
        update.addPostParam("nickname", nickname);
        return perform(update, null);
    }

    /**
     * The upload token for a new avatar image.
     */
    public static ApiResponse<String> requestUploadAvatar(String server, String wpsSid) throws QingException {
        return perform(request(GET, server + "/api/user/avatar/uptoken", wpsSid), new ApiResponseExtractor<String>() {
            @Override
            public String extractFrom(ApiResult result) {
                return result.isOk() ? result.data.optString("token") : null;
            }
        });
    }

    /**
     * Makes the uploaded image (its storage key, hash and size) the user's avatar.
     */
    public static ApiResponse<Void> commitAvatar(String server, String wpsSid, String key, int hash, int size,
                                                 int width, int height) throws QingException {
        ApiRequest commit = request(POST, server + "/api/user/avatar", wpsSid);
        commit.addPostParam("key", key);
        commit.addPostParam("hash", hash);
        commit.addPostParam("size", size);
        commit.addPostParam("width", width);
        commit.addPostParam("height", height);
        return perform(commit, null);
    }

    public static ApiResponse<LicenseInfo> getLicense(String server, String userId) throws QingException {
        return perform(request(GET, server + "/api/users/" + userId + "/license", null), new Payload<LicenseInfo>("license") {
            @Override
            LicenseInfo parse(JSONObject json) throws JSONException {
                return LicenseInfo.fromJsonObject(json);
            }
        });
    }

    public static ApiResponse<CdKeyInfo> checkCdKey(String server, String cdKey) throws QingException {
        ApiRequest check = request(POST, server + "/api/cdkey/check", null);
        check.addPostParam("cdkey", cdKey);
        return perform(check, new Payload<CdKeyInfo>("cdkey") {
            @Override
            CdKeyInfo parse(JSONObject json) throws JSONException {
                return CdKeyInfo.fromJsonObject(json);
            }
        });
    }

    private static ApiRequest request(int method, String url, String wpsSid) {
        ApiRequest request = new ApiRequest(method, url);
        if (wpsSid != null) {
            request.addHeader("Cookie", "wps_sid=" + wpsSid);
        }
        return request;
    }

    private static <T> ApiResponse<T> perform(ApiRequest request, ApiResponseExtractor<T> extractor) throws QingException {
        return getNetworkClient().performRequest(request).extract(extractor);
    }

    /**
     * A session reply: accessid, secretkey, wps_sid and userid at the top level.
     */
    private static final ApiResponseExtractor<Session> SESSION = new ApiResponseExtractor<Session>() {
        @Override
        public Session extractFrom(ApiResult result) throws JSONException {
            return result.isOk() ? Session.fromJsonObject(result.data) : null;
        }
    };

    private static final ApiResponseExtractor<String> URL = new ApiResponseExtractor<String>() {
        @Override
        public String extractFrom(ApiResult result) {
            return result.isOk() ? result.data.optString("url") : null;
        }
    };

    /**
     * A payload under its own key; a reply without it gives null.
     */
    private abstract static class Payload<T> extends ApiResponseExtractor<T> {
        private final String mKey;

        Payload(String key) {
            mKey = key;
        }

        @Override
        public T extractFrom(ApiResult result) throws JSONException {
            JSONObject json = result.data.optJSONObject(mKey);
            return json == null ? null : parse(json);
        }

        abstract T parse(JSONObject json) throws JSONException;
    }
}
