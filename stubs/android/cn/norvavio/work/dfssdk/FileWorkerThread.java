package cn.norvavio.work.dfssdk;

import android.os.HandlerThread;

/**
 * Stand-in for the FastDFS file SDK's worker thread (no registry serves the SDK): a looper thread
 * that file tasks are posted to; nothing in this program posts one.
 */
public class FileWorkerThread extends HandlerThread {

    public FileWorkerThread() {
        super("FileWorkerThread");
    }
}
