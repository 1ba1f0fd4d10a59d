package cn.norvavio.work.appmarket.common;

import java.io.File;

import cn.norvavio.work.appmarket.common.db.AppDatabaseHelper;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;

/**
 * Where the app market keeps its files: the signed-in user's database and downloaded packages.
 */
public class AppMarketUtil {

    /** The file that AppDatabaseHelper opens for the signed-in user. */
    public static File getDatabaseFile() {
        Session session = SessionStorage.getSession();
        return BaseApplication.getInstance().getDatabasePath(
                "appMarket_" + (session == null ? null : session.userid) + ".db");
    }

    /** Closes the signed-in user's database when the app is left; it opens again when needed. */
    public static void reset() {
        AppDatabaseHelper.getInstance().close();
    }

    public static File getDownloadDir() {
        File dir = new File(BaseApplication.getInstance().getFilesDir(), "appmarket");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
