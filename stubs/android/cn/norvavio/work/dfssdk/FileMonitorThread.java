package cn.norvavio.work.dfssdk;

import android.os.HandlerThread;

/**
 * Stand-in for the FastDFS file SDK's monitor thread (no registry serves the SDK): a looper thread
 * that task progress is posted to; nothing in this program posts any.
 */
public class FileMonitorThread extends HandlerThread {

    public FileMonitorThread() {
        super("FileMonitorThread");
    }
}
