package cn.norvavio.work.base.util;

import android.os.StatFs;

/**
 * Space on the device's storage.
 */
public class StorageUtils {

    /**
     * Bytes free for the app on the volume that holds path; -1 when it can't be read.
     */
    public static long getAvailableSpace(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
