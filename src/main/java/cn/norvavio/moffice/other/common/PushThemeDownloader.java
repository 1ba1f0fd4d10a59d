/*
 * Downloads theme archives for push beans one at a time on a background thread, checks each
 * archive's MD5 and unpacks it into the bean's theme folder. requestDownload queues a bean and
 * starts the worker if none is running, and the worker drains pendingBeans through processQueue
 * and download. Each state change is posted as a message to handler, which first updates the
 * PushThemeDownloadKeeping record and then tells the one registered listener, on the handler's
 * thread. pendingBeans and downloadThread are shared between callers and the worker, and both are
 * guarded by the instance lock.
 */
package cn.norvavio.moffice.other.common;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.norvavio.moffice.other.NetworkUtils;
import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PushThemeDownloader {
    private static final String LOG_TAG = null;
    public static final PushThemeDownloader INSTANCE = new PushThemeDownloader();

    /**
     * Callbacks receive the key from keyOf as obj, except onQueueEmpty, which gets the bean whose
     * download ended last.
     */
    public static interface DownloadListener2 {
        void onProgress(int total, int progress, Object obj);

        void onStart(Object obj);

        void onFail(Object obj);

        void onSuccess(Object obj);

        void onQueueEmpty(PushBean bean);
    }

    private List<PushBean> pendingBeans = new ArrayList<PushBean>();
    private Thread downloadThread;
    /**
     * Built without a Looper, so it binds to the looper of the thread that first initialises
     * INSTANCE. Listener changes go through messages too, so they are ordered with the callbacks
     * on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_ADD:
                listener = (DownloadListener2) msg.obj;
                break;
            case WHAT_REMOVE:
                listener = null;
                break;
            case WHAT_START:
                keeping.markReady(msg.obj);
                if (listener != null) {
                    listener.onStart(msg.obj);
                }
                break;
            case WHAT_PROGRESS:
                // arg1 carries the content length and arg2 the bytes so far. For example, 1000 and
                // 250 give onProgress(1000, 250, key), while keeping receives the same two values
                // in the reverse order.
                keeping.startProgress(msg.obj, msg.arg2, msg.arg1);
                if (listener != null) {
                    listener.onProgress(msg.arg1, msg.arg2, msg.obj);
                }
                break;
            case WHAT_DONE:
                keeping.finishDownload(msg.obj, PushThemeDownloadKeeping.DownloadStatus.success);
                if (listener != null) {
                    listener.onSuccess(msg.obj);
                }
                break;
            case WHAT_FAIL:
                keeping.finishDownload(msg.obj, PushThemeDownloadKeeping.DownloadStatus.fail);
                if (listener != null) {
                    listener.onFail(msg.obj);
                }
                break;
            case WHAT_QUEUE_EMPTY:
                if (listener != null) {
                    listener.onQueueEmpty((PushBean) msg.obj);
                }
                break;
            }
        }
    };
    private Runnable downloadLoop = new Runnable() {
        @Override
        public void run() {
            processQueue();
        }
    };
    private ProgressCallback callback = new ProgressCallback();
    private NetworkUtils.FileDownloader downloader = new NetworkUtils.FileDownloader(callback);
    private PushThemeDownloadKeeping keeping = new PushThemeDownloadKeeping();
    private DownloadListener2 listener;

    private static final int WHAT_ADD = 257;
    private static final int WHAT_REMOVE = 258;
    private static final int WHAT_START = 17;
    private static final int WHAT_PROGRESS = 18;
    private static final int WHAT_DONE = 19;
    private static final int WHAT_FAIL = 20;
    private static final int WHAT_QUEUE_EMPTY = 21;

    /**
     * Only one worker exists at a time. downloadThread stays non-null until the worker finds the
     * queue empty and clears it, so a request made in the meantime reuses the running loop.
     */
    private void startThread() {
        synchronized (this) {
            if (downloadThread == null) {
                downloadThread = new Thread(downloadLoop, "ThemeDownload");
                downloadThread.start();
            }
        }
    }

    /**
     * Polling and clearing downloadThread happen under one lock, so a bean added by
     * requestDownload cannot slip in between: either the worker sees it, or downloadThread is
     * already null and requestDownload starts a new thread. After each download the method calls
     * itself, so stack depth grows with the number of beans handled in one run.
     */
    private void processQueue() {

        PushBean bean;
        synchronized (this) {
            bean = pollBean();
            if (bean == null) {
                stopThreadIfEmpty();
            }
        }
        if (bean != null) {
            download(bean);

            processQueue();

        }
    }

    /**
     * One instance is shared with downloader. progress holds the content length, and status holds
     * the key of the bean being fetched, which download sets before each transfer.
     */
    private class ProgressCallback extends NetworkUtils.EmptyDownloadListener {
        int progress;
        Object status;

        @Override
        public void onContentLength(int contentLength) {
            progress = contentLength;
        }

        public void setStatus(Object status) {
            this.status = status;
        }

        @Override
        public void onProgress(int i) {
            handler.obtainMessage(WHAT_PROGRESS, progress, i, status).sendToTarget();
        }

    }

    private synchronized void stopThreadIfEmpty() {
        if (pendingBeans.size() == 0) {
            downloadThread = null;
        }
    }

    /**
     * A checksum mismatch deletes the zip and reports failure. Any exception, including one from
     * the path checks or from unpacking, also reports failure.
     */
    private void download(final PushBean bean) {
        Object key = keyOf(bean);

        try {
            callback.setStatus(key);
            final String tempPath = ThemePaths.getThemeZipPath(bean);

            File zip = new File(tempPath);
            downloader.download(bean.remark.resourceUrl, tempPath);
            if (!Md5Util.getFileMd5(zip).equals(bean.remark.resourceUrlMd5)) {
                zip.delete();
                handler.obtainMessage(WHAT_FAIL, key).sendToTarget();
            } else {
                unpack(zip, ThemePaths.getThemePath(bean));
                handler.obtainMessage(WHAT_DONE, key).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(WHAT_FAIL, key).sendToTarget();
        } finally {
            // Runs whatever the outcome, so WHAT_QUEUE_EMPTY follows every download that leaves
            // nothing pending.
            if (isQueueEmpty()) {
                handler.obtainMessage(WHAT_QUEUE_EMPTY, bean).sendToTarget();
            }
        }

    }

    /**
     * Puts the zip's files (title_bar_image, share, ...) into the theme directory, each by its
     * own name.
     */
    private static void unpack(File zip, String themePath) throws IOException {
        // Entry paths are cut to their last component, so an entry named "res/share.png" is
        // written as themePath/share.png. Folder entries are skipped, and a later entry with the
        // same file name overwrites an earlier one.
        new File(themePath).mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) {
                    continue;
                }
                FileOutputStream out = new FileOutputStream(new File(themePath, new File(entry.getName()).getName()));
                try {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private synchronized PushBean pollBean() {
        if (pendingBeans.size() > 0) {
            return pendingBeans.remove(0);
        } else {
            return null;
        }
    }

    private synchronized boolean isQueueEmpty() {
        return pendingBeans.size() == 0;

    }

    private PushThemeDownloader() {

    }

    public PushThemeDownloadKeeping.DownloadRecord getStatus(Object key) {
        return keeping.getRecord(key);
    }

    /**
     * The key is the bean's boxed hashCode, so beans with equal hash codes share one record and
     * one progress key.
     */
    public Object keyOf(PushBean bean) {
        return bean.hashCode();
    }

    public void setListener(DownloadListener2 listener) {

        handler.obtainMessage(WHAT_ADD, listener).sendToTarget();
    }

    /**
     * Beans with no resource URL or no resource MD5 are dropped silently. A bean is also skipped
     * if keeping already holds its key or an equal bean is still pending. WHAT_START is posted
     * before the worker starts, so the record is marked ready before the first progress message
     * arrives.
     */
    public synchronized void requestDownload(final PushBean bean) {

        if (bean == null || bean.remark == null || TextUtils.isEmpty(bean.remark.resourceUrl)
                || TextUtils.isEmpty(bean.remark.resourceUrlMd5)) {
            return;
        }
        Object key = keyOf(bean);
        if (keeping.hasRecord(key) || pendingBeans.contains(bean)) {
            LogUtil.logWarn(LOG_TAG, "requestDownload already add pushBean:" + bean.name);
        } else {
            pendingBeans.add(bean);
            handler.obtainMessage(WHAT_START, key).sendToTarget();
            startThread();
        }

    }

    public void removeListener(DownloadListener2 listener) {

        handler.obtainMessage(WHAT_REMOVE).sendToTarget();
    }

}
