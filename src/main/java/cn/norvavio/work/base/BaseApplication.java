package cn.norvavio.work.base;

import android.app.Application;
import android.content.Context;

import cn.norvavio.work.base.util.ServerConfig;

import java.io.File;

/**
 * Application base of the work app: keeps the process-wide instance and the log folders, and
 * hands start-up to the subclass through initComponents().
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication instance;

    /** Folder of the running-time log; ends with a separator. */
    public static String logDir;
    /** Folder of the error log. */
    public static String workPubLogPath;

    public long startTime;
    public long loginStartTime;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public String getEmmAppId() {
        return ServerConfig.getInstance().getEmmAppId();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        File logs = new File(getFilesDir(), "log");
        logDir = logs.getAbsolutePath() + File.separator;
        workPubLogPath = new File(logs, "pub").getAbsolutePath();
        initComponents();
    }

    public abstract void initComponents();
}
