package cn.norvavio.work.impub;

import android.content.Context;

import cn.norvavio.stub.backend.BackendServer;
import cn.norvavio.work.base.AccountApi;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.data.UserInfo;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.impub.chat.chatroom.ChatroomCreator;
import cn.norvavio.work.impub.network.bean.Chatroom;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * The steps each IM test takes under the manifest's application (LifeEmmApp, which starts the IM
 * module): the backend stand-in, its address as the login server, a user signed in on it.
 */
public final class ImTestApp {
    private static BackendServer backend;

    private ImTestApp() {
    }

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
        // as the sign-in screen fills it from the address book (its picture too)
        session.setUserInfo(new Gson().fromJson("{\"userid\": \"" + session.userid + "\", \"nickname\": \""
                + account + "\", \"pic\": \"" + backend.baseUrl() + "/im/avatar/" + session.userid + ".png\"}", UserInfo.class));
        SessionStorage.saveSession(session);
        SessionHolder.setSession(session);
        return session;
    }

    /** Makes a group with these users as the new chat does, and waits for the server's answer. */
    public static Chatroom createGroup(String name, HashMap<String, String> users) {
        final Chatroom[] created = new Chatroom[1];
        IMManager.getInstance().getChatRoomManager().createChatroom(BaseApplication.getInstance(), users, name,
                new ChatroomCreator.ChatroomCreateListener() {
                    public void onCreated(Context context, Chatroom chatroom) {
                        created[0] = chatroom;
                    }

                    public void onCreateFailed(Context context, Chatroom chatroom) {
                    }
                }, false);
        waitFor(() -> created[0] != null);
        return created[0];
    }

    /** Runs the main looper until the condition holds (requests run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
