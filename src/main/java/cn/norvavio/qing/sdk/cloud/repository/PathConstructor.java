/*
 * Builds the storage layout used by the repository: a room at <cache root>/<userid>/r, a recorder
 * file named .config inside it, and a table file named .config inside each file id subdirectory,
 * e.g. <cache root>/u1/r/f9/.config. Paths come back null when userid is empty or external storage
 * is not mounted. Because both names are .config, isRecorderFileName and isTableFileName agree on
 * any name, and callers tell recorder and table apart by directory level.
 */
package cn.norvavio.qing.sdk.cloud.repository;

import android.os.Environment;
import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.CacheHelper;
import cn.norvavio.qing.sdk.log.QingLog;

import java.io.File;
import java.util.Locale;

/**
 * 
 * 管理相关文件的路径生成器
 * 
 */
public final class PathConstructor {

    private static final String COMPLE_DIR_NAME = "r";
    private static final String RECORDER_PATH_NAME = ".config";
    private static final String TABLE_PATH_NAME = ".config";

    private PathConstructor() {
    }

    // 在存储器中用于管理文件的各种记录表，以及各种记录文件存放的路经
    static File getRecorderPath(String server, String userid) {
        File root = getRoot(server, userid);
        if (root == null) {
            QingLog.d("can not get root for userid(%s)", userid);
            return null;
        }
        return new File(root, RECORDER_PATH_NAME);
    }

    static File getRoot(String server, String userid) {
        if (TextUtils.isEmpty(userid)) {
            QingLog.d("useid is empty");
            return null;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            QingLog.d("SD-CARD NOT MOUNTED.");
            return null;
        }

        String temp = String.format(Locale.US, "%s/%s", userid, COMPLE_DIR_NAME);
        File ret = new File(CacheHelper.getCacheRoot(server), temp);
        // The room directory is created on every call, even for lookups, and so is the file id
        // directory in getTablePath.
        ret.mkdirs();
        return ret;
    }

    static File getTablePath(File roomDir) {
        return new File(roomDir, TABLE_PATH_NAME);
    }

    static File getTablePath(String server, String userid, String fileid) {
        File root = getRoot(server, userid);
        if (root == null) {
            QingLog.d("can not get root for server(%s) and userid(%s)", server, userid);
            return null;
        }

        File subDir = new File(root, fileid);

        subDir.mkdirs();
        return getTablePath(subDir);
    }

    static boolean isRecorderFileName(String name) {
        return RECORDER_PATH_NAME.equals(name);
    }

    static boolean isTableFileName(String name) {
        return TABLE_PATH_NAME.equals(name);
    }
}
