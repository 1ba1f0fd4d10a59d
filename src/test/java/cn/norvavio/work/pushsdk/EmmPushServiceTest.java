package cn.norvavio.work.pushsdk;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import cn.norvavio.stub.backend.BackendServer;
import cn.norvavio.work.pushsdk.receiver.BootAlarmReceiver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push service as boot starts it: with the push server set in its preferences, a message that
 * the server queues for this device shows up as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class EmmPushServiceTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void bootStartsLongPushThatShowsQueuedMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        app.getSharedPreferences(PushConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PushConfig.KEY_URL, "127.0.0.1")
                .putInt(PushConfig.KEY_PORT, backend.port())
                .putString(PushConfig.KEY_SECRET, Base64.encodeToString("demo-push-secret".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .apply();

        new BootAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EmmPushService.class.getName(), started.getComponent().getClassName());
        ServiceController<EmmPushService> service = Robolectric.buildService(EmmPushService.class, started).create().startCommand(0, 1);
        assertTrue(EmmPushService.running);

        send("Approval", "Your leave request was approved");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = null;
        for (int i = 0; i < 100 && (shown == null || shown.isEmpty()); i++) {
            Thread.sleep(100);
            shown = shadowOf(nm).getAllNotifications();
        }
        assertEquals(1, shown.size());
        assertEquals("Your leave request was approved", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        service.destroy();
    }

    private static void send(String title, String text) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(backend.baseUrl() + "/push/send").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("X-Push-Key", "demo-push-secret");
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("{\"device\":\"device-1\",\"title\":\"" + title + "\",\"text\":\"" + text + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        assertNotNull(conn.getInputStream());
    }
}
