package cn.norvavio.work.base.debug;

/**
 * The app's debug switch: the settings screen turns it on and off, and the cloud client logs its
 * requests while it is on.
 */
public class AppConfig {
    public static boolean debugMode;
}
