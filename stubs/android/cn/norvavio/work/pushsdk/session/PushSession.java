package cn.norvavio.work.pushsdk.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cn.norvavio.work.pushsdk.PushConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the push SDK's session (no registry serves the SDK): one worker thread fetches this
 * device's messages from the push server, signed in with the app's push secret, and shows each as
 * a notification. Subclasses decide how: a held request (long push) or a timed poll.
 */
public abstract class PushSession {
    private static final AtomicInteger NOTIFY_IDS = new AtomicInteger(3000);

    protected final Context context;
    protected final PushConfig config;
    protected final String deviceId;
    protected volatile int interval = 240;
    private volatile Thread worker;

    protected PushSession(Context context, PushConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.deviceId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Seconds between heartbeats (long push) or polls. */
    public void setInterval(int seconds) {
        interval = seconds;
    }

    public synchronized void start() {
        stop();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                loop(Thread.currentThread());
            }
        }, getClass().getSimpleName());
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    protected boolean isRunning(Thread thread) {
        return worker == thread && !thread.isInterrupted();
    }

    protected abstract void loop(Thread self);

    /** One request to the push server; shows the messages it returns. */
    protected void fetch(String path, int timeoutSeconds) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(config.serverUrl() + path
                + "?device=" + URLEncoder.encode(deviceId == null ? "" : deviceId, "UTF-8")
                + "&timeout=" + timeoutSeconds).openConnection();
        conn.setRequestProperty("X-Push-Key", config.key);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout((timeoutSeconds + 10) * 1000);
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("push server answered " + conn.getResponseCode());
            }
            JSONArray messages = new JSONObject(read(conn.getInputStream())).optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                show(messages.getJSONObject(i));
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            conn.disconnect();
        }
    }

    private void show(JSONObject message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "push");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.optString("title"))
                .setContentText(message.optString("text"))
                .setAutoCancel(true);
        nm.notify(NOTIFY_IDS.getAndIncrement(), builder.build());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
