/*
 * Runs app downloads through one shared manager whose Handler receives every public call and every
 * worker event, so listener changes, progress records and notifications happen in handler order.
 * start skips keys that already have a task, reports immediate success when the file on disk
 * already matches the expected MD5, and otherwise posts a start event and submits a DownloadTask
 * to a pool of at most three workers. Each worker streams with its own HttpDownloader and posts
 * progress, success or failure back to the handler; cancel stops the worker and posts a cancel
 * event. The task map holds queued or running tasks by key and lowers the pool's core size to zero
 * whenever it empties.
 */
package cn.norvavio.work.appmarket.store.download;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.appmarket.common.NetworkUtils;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.Md5Utils;
import cn.norvavio.work.base.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager2 {

    public static final String TAG = DownloadManager2.class.getSimpleName();
    private static DownloadManager2 instance;
    /**
     * Guards the lazy creation of the single instance in getInstance.
     */
    private static Object LOCK = new Object();

    /**
     * Read and changed only inside handleMessage, so a listener that calls addListener during a
     * callback only posts a message and cannot alter the list mid-loop.
     */
    private List<DownloadListener2> listeners = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the manager, which is
     * the first thread to call getInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message's what value selects the command; every download event carries the
            // DownloadRequest in obj.
            switch (msg.what) {
                case 17: // start download
                    DownloadRequest request = (DownloadRequest) msg.obj;
                    // 置零进度
                    downloadKeeping.reset(request.getKey());

                    for(DownloadListener2 listener : listeners){
                        listener.onStart(request);
                    }
                    break;
                case 18: // progress change
                    DownloadRequest request1 = (DownloadRequest) msg.obj;
                    // arg1 is the total size and arg2 the bytes downloaded so far, as passed from
                    // the worker callback.
                    downloadKeeping.updateProgress(request1.getKey(), msg.arg1, msg.arg2);

                    for(DownloadListener2 listener : listeners){
                        listener.onProgress(msg.arg1, msg.arg2, request1);
                    }
                    break;
                case 19: // download success
                    DownloadRequest request2 = (DownloadRequest) msg.obj;
                    // Removing the task first lets a later start for the same key run again; when
                    // the map becomes empty, removal also shrinks the pool.
                    tasks.remove(request2.getKey());
                    // Also reached from the early-success path in case 23, where no task was ever
                    // stored and the removal finds nothing.
                    downloadKeeping.setStatus(request2.getKey(), DownloadKeeping.DownloadStatus.success);

                    for(DownloadListener2 listener : listeners){
                        listener.onSuccess(request2);
                    }
                    break;
                case 20: // download fail
                    DownloadRequest request3 = (DownloadRequest) msg.obj;
                    tasks.remove(request3.getKey());
                    downloadKeeping.setStatus(request3.getKey(), DownloadKeeping.DownloadStatus.fail);

                    for(DownloadListener2 listener : listeners){
                        // arg1 holds the result code, 256 to 259, set by notifyFailed.
                        listener.onFail(msg.arg1, request3);
                    }
                    break;
                case 21: // download cancelled
                    DownloadRequest request4 = (DownloadRequest) msg.obj;
                    // No removal from tasks here, because DownloadTask.cancel has already removed
                    // the task before posting this message.
                    downloadKeeping.setStatus(request4.getKey(), DownloadKeeping.DownloadStatus.cancel);

                    for(DownloadListener2 listener : listeners){
                        listener.onCancel(request4);
                    }
                    break;
                case 23: // do download
                    DownloadRequest channel = (DownloadRequest) msg.obj;
                    String downloadKey = channel.getKey();

                    // A key already in the map is ignored, so a second start for an app that is
                    // queued or downloading sends no new onStart.
                    if (!tasks.containsKey(downloadKey)) {

                        String saveTo = channel.getSavePath();
                        File saveFile = new File(saveTo);
                        // 文件存在且checkum ok则直接返回成功
                        if (saveFile.exists()) {
                            // If a file left by an earlier download matches the expected MD5,
                            // success is posted without a network request and without onStart; the
                            // break leaves the switch.
                            String md5 = Md5Utils.md5OfFile(saveFile);
                            String newMd5 = channel.getMd5();
                            if (md5.equalsIgnoreCase(newMd5)) {
                                handler.obtainMessage(19, channel)
                                        .sendToTarget();
                                break;
                            }
                        }

                        // Posting the start message before submitting queues the record reset
                        // ahead of any progress message the worker can post, so progress is never
                        // wiped out by a late reset.
                        handler.obtainMessage(17,
                                channel).sendToTarget();
                        new DownloadTask(channel).submit();
                    }
                    break;
                case 24: // cancel download by key
                    DownloadRequest channelInfo = (DownloadRequest) msg.obj;
                    // Only a queued or running task can be cancelled; an unknown key is just
                    // logged and no cancel event is sent.
                    DownloadTask task = tasks.get(channelInfo.getKey());

                    if (task != null) {
                        task.cancel();
                    } else {
                        Log.d(TAG, "CANCEL_DOWNLOAD download map no find downloadKey:" + channelInfo.getKey());
                    }
                    break;
                case 257: // add listener
                    DownloadListener2 listener = (DownloadListener2) msg.obj;
                    // Adding the same listener twice keeps one entry, so it gets each event once.
                    if(!listeners.contains(listener)){
                        listeners.add(listener);
                    }
                    break;
                case 258: // remove listener
                    DownloadListener2 listener2 = (DownloadListener2) msg.obj;
                    listeners.remove(listener2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The code goes into both arg1 and arg2; the handler reads arg1.
     */
    private void notifyFailed(int result, DownloadRequest channel) {
        handler.obtainMessage(20, result, result,
                channel).sendToTarget();
    }

    /**
     * The queue has no bound, so the executor never starts more threads than its core size;
     * downloads beyond that wait here.
     */
    private LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();;

    private DownloadKeeping downloadKeeping = new DownloadKeeping();
    public DownloadKeeping.DownloadRecord getDownloadRecord(String downloadKey) {
        return downloadKeeping.getRecord(downloadKey);
    }

    /**
     * Core size 0 and keep-alive 0 let every worker end once it is idle; submit raises the core
     * size to three while work exists.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 0L, TimeUnit.MILLISECONDS, taskQueue);;
    /**
     * After every removal, in the finally block so it runs even if the removal throws, an empty
     * map sets the core size back to zero so idle workers can end.
     */
    private Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>() {
        @Override
        public DownloadTask remove(Object arg0) {
            try {
                return super.remove(arg0);
            } finally {
                if (isEmpty()) {
                    if (DownloadManager2.this.executor.getCorePoolSize() > 0) {
                        DownloadManager2.this.executor.setCorePoolSize(0);
                        Log.v(TAG, "set core pool min size");
                    }
                }
            }
        }
    };

    private DownloadManager2() {

    }

    /**
     * Synchronized lazy creation gives every caller the same manager, and with it the same handler
     * and task map.
     */
    public static DownloadManager2 getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new DownloadManager2();
            }
            return instance;
        }
    }

    /**
     * One download of one request with its own HttpDownloader; it stays in tasks from submit until
     * a success, failure or cancel removes it.
     */
    private class DownloadTask implements Runnable {

        /**
         * Set by cancel on the handler's thread and read from the worker's callbacks, so both go
         * through synchronized accessors.
         */
        boolean cancelled;
        DownloadRequest request;
        HttpDownloader downloader;

        public DownloadTask(DownloadRequest request) {
            super();
            this.request = request;
            // The callback field's initializer runs before this constructor body, so the
            // downloader receives a non-null callback.
            downloader = new HttpDownloader(callback);
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }

        public synchronized void markCancelled() {
            cancelled = true;
        }

        public void submit() {
            String downloadKey = request.getKey();

            // Storing the task before execute makes the containsKey check in case 23 see it at
            // once, so a quick second start does not submit a duplicate.
            if (!tasks.containsKey(downloadKey)) {
                tasks.put(downloadKey, this);
                // With the unbounded queue the pool would otherwise run only one worker; raising
                // the core size to three lets up to three downloads run at once.
                if (executor.getCorePoolSize() < 3) {
                    executor.setCorePoolSize(3);
                    Log.v(TAG, "set core pool max size");
                }
                executor.execute(this);
                Log.d(TAG, "submit downloadKey:" + request.getKey() + ", downloadMap size:"
                        + tasks.size());
            }
        }

        public void cancel() {
            markCancelled();
            // A task still waiting in the queue is taken out and never runs (b is true); a running
            // one is stopped by the downloader flag at its next chunk (b is false).
            boolean b = taskQueue.remove(this);
            downloader.stop();
            // Removed here because the handler's cancel case does not remove the task itself.
            tasks.remove(request.getKey());

            handler.obtainMessage(21, request)
                    .sendToTarget();
            Log.d(TAG, "cancel downloadKey:" + request.getKey()
                    + ", remove waitRunnableList result:" + b + ", downloadMap size:"
                    + tasks.size());

        }

        @Override
        public void run() {
            doDownload();
        }

        private void doDownload() {
            Log.d(TAG, "doDownload downloadKey:" + request.getKey());
            String saveTo = request.getSavePath();
            // The returned boolean is ignored; every outcome reaches the manager through the
            // callback.
            downloader.download(request.getUrl(), saveTo);
        }

        private DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onBegin(int total) {
                Log.i(TAG, "FileDownloaderCallback onBegin");
            }

            @Override
            public void onProgress(int total, int downleaded) {
                // Once the task is marked cancelled, further chunks post no progress messages.
                if (!isCancelled()) {
                    handler.obtainMessage(18,
                            total, downleaded, request).sendToTarget();
                }
            }

            @Override
            public void onFinish(String saveTo) {
                Log.i(TAG, "FileDownloaderCallback onFinish");

                // An empty path is reported as the generic failure 256.
                if (TextUtils.isEmpty(saveTo)) {
                    // download failed
                    notifyFailed(256, request);
                } else {
                    File saveFile = new File(saveTo);
                    // The finished file is checked against the expected MD5; on a mismatch it is
                    // deleted so a later start does not find it and downloads again.
                    String md5 = Md5Utils.md5OfFile(saveFile);
                    if (md5.equalsIgnoreCase(request.getMd5())) {
                        handler.obtainMessage(19, request).sendToTarget();
                        Log.d(TAG, "doDownload success");

                    } else {
                        // md5 check failed
                        notifyFailed(259, request);
                        saveFile.delete();
                        Log.d(TAG, "doDownload fail");
                    }
                }
            }

            @Override
            public void onCancel(String saveTo) {
                Log.i(TAG, "FileDownloaderCallback onCancel");
            }

            @Override
            public void onFail(String saveTo) {
                Log.i(TAG, "FileDownloaderCallback onFail");
                try {
                    // 256: download failed, 257: no network, 258: not enough storage space
                    int resultCode = 256;
                    // With an empty path nothing is checked and the code stays 256.
                    if (!TextUtils.isEmpty(saveTo)) {
                        // No network gives 257; otherwise the free space on the target directory
                        // is checked.
                        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                            resultCode = 257;
                        } else {
                            try {
                                // Below 20 * 1024 * 1024 = 20,971,520 free bytes the code becomes
                                // 258, for example with 15 MiB left; a result of -1, or any
                                // exception such as a missing parent directory, keeps 256.
                                long freeSpace = StorageUtils.getAvailableSpace(new File(saveTo).getParentFile().getPath());
                                if (-1 != freeSpace && freeSpace < 20 * 1024 * 1024) {
                                    resultCode = 258;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    notifyFailed(resultCode, request);
                } finally {
                    // The partial file is deleted in finally, so it is removed even if posting the
                    // failure throws.
                    if (!TextUtils.isEmpty(saveTo)) {
                        File saveFile = new File(saveTo);
                        saveFile.delete();
                    }
                }
            }
        };
    }

    /**
     * Registration happens when the handler processes the message, so the listener gets only
     * events handled after that.
     */
    public void addListener(DownloadListener2 listener){
        handler.obtainMessage(257, listener).sendToTarget();
    }

    /**
     * Only posts a message; the check, the start event and the submit happen later on the
     * handler's thread, so it can be called from any thread.
     */
    public void start(DownloadRequest request){
        handler.obtainMessage(23, request).sendToTarget();
    }

    /**
     * Also asynchronous; the cancel takes effect when the handler reaches this message.
     */
    public void cancel(DownloadRequest request){
        handler.obtainMessage(24, request)
                .sendToTarget();
    }
}
