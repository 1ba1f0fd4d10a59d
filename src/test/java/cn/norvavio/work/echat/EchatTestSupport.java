package cn.norvavio.work.echat;

import android.Manifest;
import android.app.Application;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.addressbook.AddressbookServiceImpl;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.dataloader.result.NormalResult;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.PermissionUtil.WorkBroadcast;
import cn.norvavio.work.base.SecurityApi;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.echat.request.ImTokenLoader;
import cn.norvavio.work.impub.ImTestApp;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.request.ChatroomHolder;
import cn.norvavio.work.impub.network.requests.ChatroomRequest;

import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.robolectric.Shadows;

/**
 * The steps of the chat screens' tests: a user signed in on the backend stand-in and connected to
 * the IM relay as the IM module's start does it, and messages that another user's app sends.
 */
public final class EchatTestSupport {

    private EchatTestSupport() {
    }

    /** Signs in and returns the user's IM token (the other user's app keeps its own). */
    static String imToken(String account, String password) throws IOException {
        Session session = ImTestApp.signIn(account, password);
        // a user who let the app use storage when first asked
        Shadows.shadowOf(cn.norvavio.work.base.BaseApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CompanySettingsUtils.getInstance().loadSettings(session.token, new CompanySettingsUtils.Callback() {
            public void onSuccess() {
            }

            public void onFailure() {
            }
        });
        // the start screen's AddressbookEngine.initSdk() after sign-in and the company settings
        AddressBookRepository.getInstance().setService(new AddressbookServiceImpl());
        NormalResult token = (NormalResult) RequestLoader2.getInstance().execute(new ImTokenLoader(false));
        return token.getData();
    }

    /**
     * Signs in; on the security key the application's IM module connects to the relay and
     * registers the chat's types, templates and inputs (RongSessionManager).
     */
    public static String connect(String account, String password) throws IOException {
        imToken(account, password);
        final Application app = cn.norvavio.work.base.BaseApplication.getInstance();
        final String me = SessionHolder.getUserId();
        // the first screen after sign-in fetches the security key and hands it to the application
        // (BaseActivity.checkSecurityKey), whose receiver starts the IM session
        SecurityApi.fetchSecurityKey(SessionHolder.getToken(), new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                WorkBroadcast.sendSecurityKey(response.optString("key"), false);
            }
        });
        ImTestApp.waitFor(() -> RongIMClient.getInstance().getContext() == app && me.equals(RongIMClient.getInstance().getCurrentUserId())
                && RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // the start screen's cloud sign-in (uploads of pictures and files)
        CloudClient.saveCredentials(CompanySettingsUtils.getInstance().getDocServerAccountUrl(),
                CompanySettingsUtils.getInstance().getDocServerUrlMain());
        // as the chat module's launcher does once connected (echat.MainActivity)
        EChatEventSetup.getInstance().registerListeners();
        return me;
    }

    /** A group (chat room) that the signed-in user makes with these members; its id. */
    static String group(String... members) {
        Chatroom room = new Chatroom();
        room.setSubject("Plan");
        room.setUserIds(members);
        return ((ChatroomHolder) RequestLoader2.getInstance().execute(new ChatroomRequest(0, room))).getChatroom().getId();
    }

    /** A text that another user's app sends to this user through the relay. */
    static void sendText(String fromToken, String toUserId, String text) throws Exception {
        send(fromToken, toUserId, "RC:TxtMsg", new JSONObject().put("content", text));
    }

    /** A private message of any object name that another user's app sends through the relay. */
    static void send(String fromToken, String toUserId, String objectName, JSONObject content) throws Exception {
        send(fromToken, 1, toUserId, objectName, content);
    }

    /** A message of any conversation type (1 private, 3 group) that another user's app sends through the relay. */
    static void send(String fromToken, int type, String targetId, String objectName, JSONObject content) throws Exception {
        post("/im/relay/send", new JSONObject().put("token", fromToken).put("type", type).put("targetId", targetId)
                .put("objectName", objectName).put("content", content.toString()));
    }

    /** A call to the IM server (the relay's /im/relay/send and pull, and the rest of /im) and its reply. */
    static JSONObject post(String path, JSONObject body) throws Exception {
        URL url = new URL("http://" + CompanySettingsUtils.getInstance().getImServerUrl() + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IOException(path + ": " + c.getResponseCode());
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }
}
