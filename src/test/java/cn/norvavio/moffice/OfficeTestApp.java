package cn.norvavio.moffice;

import cn.norvavio.stub.backend.BackendServer;
import cn.norvavio.work.base.AccountApi;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import org.json.JSONObject;

import java.io.IOException;

/**
 * What the office tests take from the app's sign-in (they run under the manifest's application):
 * the sign-in that the chat has done before it sends files: the backend stand-in as the login
 * server, a user signed in on it, the company settings loaded.
 */
public class OfficeTestApp {
    private static BackendServer backend;

    public static Session signIn(String account, String password) throws IOException {
        if (backend == null) {
            backend = new BackendServer(0).start();
        }
        CompanySettingsUtils.getInstance().setLoginServerUrl("127.0.0.1", String.valueOf(backend.port()));
        final JSONObject[] reply = new JSONObject[1];
        AccountApi.loginWithOptionalCaptcha(account, password, null, null, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                reply[0] = response;
            }
        });
        Session session = Session.fromJson(reply[0]);
        SessionHolder.setSession(session);
        CompanySettingsUtils.getInstance().loadSettings(session.token, null);
        return session;
    }
}
