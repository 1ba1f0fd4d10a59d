package cn.norvavio.work.base;

import android.text.TextUtils;

import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.http.ResponseCallback;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.HttpClients;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Request;

/**
 * Sign-in, sign-out and the account's tokens on the login (portal) server.
 */
public class AccountApi {

    private static String url(String path) {
        return CompanySettingsUtils.getInstance().getLoginServerUrl() + path;
    }

    /**
     * Signs in on the calling thread. After failed attempts the server asks for the captcha, sent
     * with the token that came with its picture.
     */
    public static void loginWithOptionalCaptcha(String account, String password, String captcha,
                                                String captchaToken, ResponseCallback callback) {
        PortalRequest request = new PortalRequest().addParam("account", account)
                .addParam("password", password);
        if (!TextUtils.isEmpty(captcha)) {
            request.addParam("captcha", captcha).addParam("captchaToken", captchaToken);
        }
        request.setUrl(url("/portal/login")).postWithRetry(callback);
    }

    /**
     * A new captcha: {"captcha": base64 PNG}, with its token in the "captcha" cookie.
     */
    public static void requestSigninCaptcha(Callback callback) {
        HttpClients.enqueue(new Request.Builder().url(url("/portal/captcha")).build(), callback);
    }

    /** The token of the cloud document service for this session: {"thirdToken"}. */
    public static void fetchThirdToken(String token, ResponseCallback callback) {
        new PortalRequest().addParam("token", token)
                .setUrl(url("/portal/third-token/apply")).postAsync(callback);
    }

    public static void logout(String token, ResponseCallback callback) {
        new PortalRequest().addParam("token", token)
                .setUrl(url("/portal/logout")).postAsync(callback);
    }

    /** Asks the server whether the session is still valid; the reply's errorCode tells. */
    public static String confirmAccount(String sid) throws IOException {
        return new PortalRequest().addParam("token", sid)
                .setUrl(url("/portal/session/check")).postForBody();
    }

    /** A session is stored on this device. */
    public static boolean isEnabled() {
        Session session = SessionStorage.getSession();
        return session != null && !TextUtils.isEmpty(session.token);
    }
}
