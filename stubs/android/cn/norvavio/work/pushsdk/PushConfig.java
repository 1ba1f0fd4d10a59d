package cn.norvavio.work.pushsdk;

/**
 * Stand-in for the push SDK's settings (no registry serves the SDK): the push server's host and
 * port, the app's push secret, the delay before the first poll (seconds), and the preference
 * keys EmmPushService reads them from.
 */
public class PushConfig {
    public static final String PREFS_NAME = "emm_push";
    public static final String KEY_URL = "push_url";
    public static final String KEY_PORT = "push_port";
    public static final String KEY_DELAY = "push_delay";
    public static final String KEY_SECRET = "push_secret";
    public static final String KEY_LONG_PUSH = "push_long";

    public final int version;
    public final String url;
    public final String key;
    public final int port;
    public final int delay;

    public PushConfig(int version, String url, String key, int port, int delay) {
        this.version = version;
        this.url = url;
        this.key = key;
        this.port = port;
        this.delay = delay;
    }

    /** The push server's base address. */
    public String serverUrl() {
        return "http://" + url + ":" + port;
    }
}
