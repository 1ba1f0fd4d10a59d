/*
 * Reports the free and total bytes of the filesystem holding a path, from StatFs block counts. A
 * null path, a missing path or any exception yields 0.
 */
package cn.norvavio.moffice.other;

import android.os.StatFs;

import java.io.File;

public class StorageSizeUtil {
    public static long getAvailableBytes(String path) {
        if (path == null) return 0;
        try {
            File file = new File(path);
            if (file.exists()) {
                StatFs fs = new StatFs(path);
                // Block counts are held in longs before multiplying, so large volumes don't
                // overflow int: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
                long blocks = fs.getAvailableBlocks();
                long blockSize = fs.getBlockSize();
                return blocks * blockSize;
            }
        } catch (Exception e) {
        }
        return 0L;
    }

    /**
     * Nothing to prepare here; release below is empty as well.
     */
    public static void warmUp() {
    }

    public static long getTotalBytes(String path) {
        long total = 0L;
        try {
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    StatFs fs = new StatFs(path);
                    long blockSize = fs.getBlockSize();
                    long blockCount = fs.getBlockCount();
                    total = blockCount * blockSize;
                }
            }
        } catch (Exception e) {
            return total;
        }

        return total;
    }

    public static void release() {
    }
}
