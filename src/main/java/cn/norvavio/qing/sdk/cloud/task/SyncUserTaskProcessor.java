/*
 * Runs sync user tasks on a fixed set of worker threads that take items from a delay queue, and
 * tracks and reports upload state for upload-type file tasks. Tasks that need sequential order run
 * one at a time per sequential key: later tasks wait in mWaiting until finish() releases the next
 * one. Per-file upload state lives in mStates, is changed on worker threads and is delivered to
 * listeners through a handler on a separate notifier thread. Halted tasks are reset and requeued
 * with exponential back-off. Posts are dropped while no notifier exists, so notifications only
 * flow between start() and stop().
 */
package cn.norvavio.qing.sdk.cloud.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.task.backup.TaskBackupAgent;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.DelayQueue;

/**
 * Runs sync user tasks on worker threads and reports their upload state.
 */
public class SyncUserTaskProcessor implements
		SyncUserTask.OnPhaseChangedListener {

	/**
	 * Upload record keyed by local id; count is how many upload tasks for that file are queued,
	 * running or waiting, and st is the state object that listeners receive.
	 */
	private static class FileUploadState {
		public String localid;
		public int count;
		public UploadState st;
	}

	/**
	 * Attached to an upload task only while it runs, and translates the task's callbacks into
	 * changes of the shared upload state.
	 */
	public class UploadTaskListener implements ITaskCallback {

		private final SyncFileTask ft;

		public UploadTaskListener(SyncFileTask ft) {
			this.ft = ft;
		}

		@Override
		public void onCancel() {
			onUpload(this.ft, UploadState.CANCEL);
		}

		@Override
		public void onComplete(Object data, QingException err) {
			if (err != null) {
				// A failed upload is reported to file listeners as CANCEL, and the error goes
				// separately to the sync status listener.
				onUpload(this.ft, UploadState.CANCEL);
                callFailListener(this.ft.getLocalId() , err);
            } else {
				onUpload(this.ft, UploadState.SUCCESS);
			}
		}

		/**
		 * Sends FILE_CHANGE under both ids because a listener may be registered under either one.
		 */
		public void onNotifyFileHasChange(String localId, String guid) {
			if (!TextUtils.isEmpty(guid)) {
				callFileUploadListener(guid, new UploadState(
						UploadState.FILE_CHANGE, 0, 0));
			}
			if (!TextUtils.isEmpty(localId)) {
				callFileUploadListener(localId, new UploadState(
						UploadState.FILE_CHANGE, 0, 0));
			}
		}

		@Override
		public void onProgress(long bytes, long total) {
            onUploadProgress(this.ft, bytes, total);
        }
    }

	private class WorkThread extends Thread {
		private volatile boolean mQuit = false;

		public void quit() {
			mQuit = true;
			interrupt();
		}

		@Override
		public void run() {
			QingLog.d("begin worker thread: " + this);
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (!mQuit) {
				try {
					DelayedItem<SyncUserTask> item = mQueue.take();
					if (item != null) {
						process(item);
					}
				} catch (InterruptedException e) {
					// quit() interrupts a blocked take(); the loop then re-checks mQuit and exits.
					continue;
				}
			}
			QingLog.d("end worker thread: " + this);
		}
	}

	/**
	 * Handles messages on the notifier thread; catching every exception keeps one failing listener
	 * from ending that thread's message loop.
	 */
	private class Notifier extends Handler {
		public static final int MSG_UPLOADSTATE = 0;
		public static final int MSG_INIT_UPLOADSTATE = 1;
		public static final int MSG_UPLOAD_COUNT = 2;

		public Notifier(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				onHandleMessage(msg);
			} catch (Exception ex) {
				QingLog.e(ex, "error occur in Notifier.handleMessage()");
			}
		}

		private void onHandleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOADSTATE:
				FileUploadState uploadState = (FileUploadState) msg.obj;
				notifyUploadState(uploadState);
				break;
			case MSG_INIT_UPLOADSTATE:
				String fileId = (String) msg.obj;
				notifyInitUploadState(fileId);
				break;
			case MSG_UPLOAD_COUNT:
				notifyUploadCount();
				break;
			}
		}

	}

	private final UserTaskQueue mUserTaskQueue;

	private SyncStatusListener mSyncStatusListener;

	private Notifier mNotifier;

	private HandlerThread mNotifyThread;

	/**
	 * One listener per key, where the key is a file id or a local id; registering again under the
	 * same key replaces the earlier listener.
	 */
	private final Map<String, OnFileUploadListener> mFUListeners = new HashMap<String, OnFileUploadListener>();

	private final Map<String, SyncUserTaskProcessor.FileUploadState> mStates = new HashMap<String, SyncUserTaskProcessor.FileUploadState>();

	private final DelayQueue<DelayedItem<SyncUserTask>> mQueue = new DelayQueue<DelayedItem<SyncUserTask>>();

	/**
	 * A key mapped to null means a task for that key is in flight with nothing waiting; a non-null
	 * queue holds the tasks waiting for that key in order.
	 */
	private final Map<String, Queue<SyncUserTask>> mWaiting = new HashMap<String, Queue<SyncUserTask>>();

	private boolean mStarted = false;

	/**
	 * Back-off settings, in milliseconds, handed to ExponentialBackOffDelayPolicy when a halted
	 * task is first requeued.
	 */
	private static final int INIT_DELAY = 3 * 1000;
	private static final int MAX_DELAY = 60 * 1000;
	private static final double RANDOMIZATION_FACTOR = 0.5;
	private static final double MULTIPLIER = 2;

	private final WorkThread[] mThreads;

	/**
	 * Tasks now executing, so that stop() can soft-cancel them.
	 */
	private final Set<Task> mRunning = new HashSet<Task>();

	public SyncUserTaskProcessor(UserTaskQueue taskQueue, int threads) {
		mUserTaskQueue = taskQueue;
		mThreads = new WorkThread[threads];
	}

	@Override
	public void onPhaseChanged(SyncUserTask task, int phase, int step) {
		// perform() registers this listener only for the duration of execute(), so every phase
		// change of a running task is backed up.
		TaskBackupAgent.backup(task);
	}

	/**
	 * 开始运行任务
	 */
	public synchronized void start() {
		if (!mStarted) {
			startWorkers(mThreads);
			mNotifyThread = new HandlerThread("notifier");
			mNotifyThread.start();
			mNotifier = new Notifier(mNotifyThread.getLooper());
			mStarted = true;
		}
	}

	/**
	 * 停止运行任务
	 */
	public synchronized void stop() {
		if (mStarted) {
			stopWorkers(mThreads);
			mNotifyThread.quit();
			mNotifyThread = null;
			mNotifier = null;
			synchronized (mRunning) {
				for (Task task : mRunning) {
					if (task != null) {
						task.softCancel();
					}
				}
			}
			mStarted = false;
		}
	}

	/**
	 * 设置文件上传状态监听器
	 * 
	 * @param fileId
	 *            fileId or localid
	 * @param listener
	 */
	public void registerFileUploadListener(String fileId,
			OnFileUploadListener listener) {
		// A null id or listener is ignored. postInit then sends the listener the file's current
		// tracked state.
		if (fileId != null && listener != null) {
			synchronized (mFUListeners) {
				mFUListeners.put(fileId, listener);
			}
			postInit(fileId);
		}
	}

	/**
	 * 通知监听者现在上传过程中文件数
	 * 
	 * @param listener
	 */
	public void setSyncStatusListener(SyncStatusListener listener) {
		mSyncStatusListener = listener;
		if (mSyncStatusListener != null) {
			postCount();
		}
	}

	/**
	 * 移除文件上传状态监听器
	 * 
	 * @param fileId
	 *            fileId or localid
	 */
	public void unregisterFileUploadListener(String fileId) {
		if (fileId != null) {
			synchronized (mFUListeners) {
				mFUListeners.remove(fileId);
			}
		}
	}

	/**
	 * 移除所有文件上传状态监听器
	 */
	public void unregisterAllFileUploadListener() {
		synchronized (mFUListeners) {
			mFUListeners.clear();
		}
	}

	/**
	 * 对任务进行序列号处理
	 * 
	 * @param task
	 */
	public void add(SyncUserTask task) {
		// For example, with sequential tasks A, B and C sharing one key, A runs at once and B
		// waits; if C and B are both uploads, C replaces B. When A finishes, C is queued.
		if (!task.needSequential()) {
			_add(task);
		} else {
			final String seqk = task.getSequentialKey();
			synchronized (mWaiting) {
				if (!mWaiting.containsKey(seqk)) {
					if (isUploadTask(task)) {
						// Only the first task for a key is counted here; tasks put on hold are
						// counted in _filter.
						onAddUpload(toUploadTask(task));
					}
					mWaiting.put(seqk, null);
					_add(task);
				} else {
					Queue<SyncUserTask> tasks = mWaiting.get(seqk);
					if (tasks == null) {
						tasks = new LinkedList<SyncUserTask>();
					}
					_filter(tasks, task);
					mWaiting.put(seqk, tasks);
				}
			}
		}
	}

	/**
	 * 处理完成后进行序列号的相应处理
	 * 
	 * @param task
	 */
	public void finish(SyncUserTask task) {
		// The upload count drops before the key is released. If a waiting task is handed over, the
		// key stays in mWaiting, so new tasks for it keep waiting.
		if (task.needSequential()) {
			if (isUploadTask(task)) {
				onRemoveUpload(toUploadTask(task));
			}
			final String seqk = task.getSequentialKey();
			synchronized (mWaiting) {
				Queue<SyncUserTask> tasks = mWaiting.get(seqk);
				if (tasks == null || tasks.isEmpty()) {
					mWaiting.remove(seqk);
				} else {
					SyncUserTask s = tasks.poll();
					_add(s);
					QingLog.v("submit waiting task for sequentialKey=%s", seqk);
				}
			}
		}
		_finish(task);
	}

	/**
	 * The file name comes from the current file cache first and then from the local list. The
	 * listener is not called when neither source gives a name.
	 */
	private void callFailListener(String localId, QingException err) {
		String server = mUserTaskQueue.getServer();
		final Session session = mUserTaskQueue.getSession();
		String fileId = LocalFileDao.getFileId(server, session.getUserId(),
                localId);
        SyncStatusListener listener = getSyncStatusListener();
        if (listener != null) {
            String fname = null;
            CurrentFileCacheItem cacheItem = CurrentFileCacheDao.getItem(
					server, session, localId);
            if (cacheItem != null) {
                FileCacheItem fileCacheItem = FileCacheDao.getItemByGuid(server,
                    session, cacheItem.getGuid());
                if (fileCacheItem != null) {
                    fname = fileCacheItem.getFname();
                }
            }
            if (TextUtils.isEmpty(fname)) {
                LocalListItem localListItem = LocalListDao.getItemByLocalId(server,
                        mUserTaskQueue.getSession(), localId);
                if (localListItem != null) {
                    fname = localListItem.getFname();
                }
            }
            if (!TextUtils.isEmpty(fname)) {
                listener.onFail(localId, fileId, fname, err);
            }
        }
    }

	private void callFileUploadListener(String fileId, UploadState st) {
		final OnFileUploadListener listener;
		synchronized (mFUListeners) {
			listener = mFUListeners.get(fileId);
		}
		// NONE is never delivered. An init request for a file with no tracked upload therefore
		// reaches no listener.
		if (st.state != UploadState.NONE) {
			// Whichever id was passed, the other is looked up, so the listener gets both the
			// server file id and the local id.
			String localId = null;
			String server = mUserTaskQueue.getServer();
			String userId = mUserTaskQueue.getSession().getUserId();
			if (Util.isLocalId(fileId)) {
				localId = fileId;
				fileId = LocalFileDao.getFileId(server, userId, localId);
			} else {
				localId = LocalFileDao.getLocalId(server, userId, fileId);
			}

			if (listener != null) {
				listener.onFileUpload(fileId, localId, st);
			}
		}
	}

	private void _add(SyncUserTask task) {
		// NoDelayPolicy makes the item available to take() immediately.
		mQueue.put(new DelayedItem<SyncUserTask>(task, new NoDelayPolicy()));
	}

	/**
	 * A new upload supersedes any uploads already waiting for the key. Those are removed and
	 * finished without running, and non-upload tasks keep their place. Adding first and then
	 * removing leaves the count right: one waiting upload replaced gives +1 then -1.
	 */
	private void _filter(Queue<SyncUserTask> tasks, SyncUserTask task) {
		if (isUploadTask(task)) {
			onAddUpload((SyncFileTask) task);
			Iterator<SyncUserTask> it = tasks.iterator();
			while (it.hasNext()) {
				SyncUserTask s = it.next();
				if (isUploadTask(s)) {
					it.remove();
					onRemoveUpload((SyncFileTask) s);
					_finish(s);
					QingLog.v("remove duplicate upload task, sequentialKey = "
							+ s.getSequentialKey());
				}
			}
		}
		tasks.add(task);
		QingLog.v(
				"task for sequentialKey = %s is in flight, putting on hold.",
				task.getSequentialKey());
	}

	/**
	 * Drops the task's backup before handing it back to the task queue.
	 */
	private void _finish(SyncUserTask task) {
		TaskBackupAgent.remove(task);
		task.finish();
	}

	private void _schedule(DelayedItem<SyncUserTask> task) {
		// A zero current delay marks an item that has not backed off yet, so it gets a fresh
		// back-off policy; later halts advance the existing policy with delay().
		if (task.getCurrentDelayMillis() == 0) {
			ExponentialBackOffDelayPolicy policy = new ExponentialBackOffDelayPolicy(
					INIT_DELAY, MAX_DELAY, RANDOMIZATION_FACTOR, MULTIPLIER);
			task = new DelayedItem<SyncUserTask>(task.getItem(), policy);
		} else {
			task.delay();
		}
		mQueue.put(task);
	}

	public SyncStatusListener getSyncStatusListener() {
		return mSyncStatusListener;
	}

	/**
	 * Runs on the notifier thread. A file with no tracked upload resolves to NONE, which
	 * callFileUploadListener drops.
	 */
	private void notifyInitUploadState(String fileId) {
		String localId;
		if (!Util.isLocalId(fileId)) {
			localId = LocalFileDao.getLocalId(mUserTaskQueue.getServer(),
					mUserTaskQueue.getSession().getUserId(), fileId);
		} else {
			localId = fileId;
		}
		UploadState st = null;
		if (localId != null) {
			synchronized (mStates) {
				FileUploadState state = mStates.get(localId);
				if (state != null) {
					st = state.st;
				}
			}
		}
		if (fileId != null) {
			if (st == null) {
				st = new UploadState(UploadState.NONE, 0, 0);
			}
			callFileUploadListener(fileId, st);
		}
	}

	private void notifyUploadCount() {
		SyncStatusListener listener = getSyncStatusListener();
		if (listener != null) {
			// Counts distinct local ids with pending uploads, not tasks; two uploads of one file
			// count as one.
			listener.onUploadFileCountChanged(mStates.size());
		}
	}

	/**
	 * Delivers the same state under both the server file id and the local id, since a listener may
	 * be registered under either.
	 */
	private void notifyUploadState(FileUploadState fs) {
		String server = mUserTaskQueue.getServer();
		String userId = mUserTaskQueue.getSession().getUserId();
		String localId = fs.localid;
		String fileId = LocalFileDao.getFileId(server, userId, localId);

		if (fileId != null) {
			callFileUploadListener(fileId, fs.st);
		}
		if (localId != null) {
			callFileUploadListener(localId, fs.st);
		}
	}

	private void onAddUpload(SyncFileTask task) {
		synchronized (mStates) {
			String localId = task.getLocalId();
			FileUploadState state = mStates.get(localId);
			// The first upload for a file posts "queued" (WAITING) and the new count. Later uploads only
			// raise count.
			if (state == null) {
				state = new FileUploadState();
				state.localid = localId;
				state.count = 1;
				state.st = new UploadState(UploadState.WAITING, 0, 0);
				mStates.put(localId, state);
				post(localId, state);
				postCount();
			} else {
				state.count += 1;
			}
		}
	}

	/**
	 * Example: with count 2, one finished upload leaves 1, and the file is reported as WAITING
	 * again with zero bytes. At 0 the entry is removed and only the count is posted; the final
	 * state came earlier from onUpload.
	 */
	private void onRemoveUpload(SyncFileTask task) {
		synchronized (mStates) {
			String localId = task.getLocalId();
			FileUploadState state = mStates.get(localId);
			if (state == null) {
				QingLog.e("can not find uploadstate.");
			} else {
				state.count--;
				if (state.count > 0) {
					state.st.state = UploadState.WAITING;
					state.st.bytes = 0L;
					state.st.total = 0L;
					post(localId, state);
				} else {
					mStates.remove(localId);
					postCount();
				}
			}
		}
	}

	/**
	 * Sets a state such as SUCCESS or CANCEL and clears the byte counts. Tasks with no tracked
	 * entry are ignored.
	 */
	private void onUpload(SyncFileTask task, int uploadState) {
		synchronized (mStates) {
			String localId = task.getLocalId();
			FileUploadState state = mStates.get(localId);
			if (state != null) {
				state.st.state = uploadState;
				state.st.bytes = 0L;
				state.st.total = 0L;
				post(localId, state);
			}
		}
	}

	private void onUploadProgress(SyncFileTask task, long uploaded, long total) {
		synchronized (mStates) {
			String localId = task.getLocalId();
			FileUploadState state = mStates.get(localId);
			if (state != null) {
				state.st.state = UploadState.UPLOADING;
				state.st.bytes = uploaded;
				state.st.total = total;
				post(localId, state);
			}
		}
	}

	/**
	 * Exceptions from execute() are logged and swallowed so the worker thread keeps running.
	 */
	private void perform(SyncUserTask t) {
		t.setOnPhaseChangedListener(this);
		try {
			t.execute();
		} catch (Exception ex) {
			QingLog.e(ex, "uncaught exception on task execution.");
		}
		t.setOnPhaseChangedListener(null);
	}

	private void post(String localId, FileUploadState state) {
		Handler notifier = getNotifier();
		if (notifier != null) {
			// Drops a pending message for the same state object before sending. Because the object
			// is changed in place, the handler reads whatever values it holds when the message is
			// handled.
			notifier.removeMessages(Notifier.MSG_UPLOADSTATE, state);
			notifier.sendMessage(notifier.obtainMessage(Notifier.MSG_UPLOADSTATE, state));
		}
	}

	private void postCount() {
		Handler notifier = getNotifier();
		if (notifier != null) {
			notifier.sendMessage(notifier.obtainMessage(Notifier.MSG_UPLOAD_COUNT));
        }
    }

	private void postInit(String fileId) {
		Handler notifier = getNotifier();
		if (notifier != null) {
			// A pending init message carrying the same id object is replaced rather than
			// duplicated.
			notifier.removeMessages(Notifier.MSG_INIT_UPLOADSTATE, fileId);
			notifier.sendMessage(notifier.obtainMessage(Notifier.MSG_INIT_UPLOADSTATE, fileId));
        }
    }

	private void process(DelayedItem<SyncUserTask> item) {
		SyncUserTask t = item.getItem();
		// Hard-cancelled tasks are never executed but still go through finish(), so their
		// sequential key is released.
		if (t.isHardCancelled()) {
			finish(t);
		} else {
			synchronized (mRunning) {
				mRunning.add(t);
			}
			SyncFileTask ft = toUploadTask(t);
			if (ft != null) {
				// Setting the callback also delivers a completion that Task kept because no
				// callback had been set before.
				ft.setCallback(new UploadTaskListener(ft));
            }
            perform(t);
			if (ft != null) {
				ft.setCallback(null);
			}
			synchronized (mRunning) {
				mRunning.remove(t);
			}
			// A halted task is not finished, so it keeps its sequential key. reset() clears its
			// result, error and soft-cancel flag before it is requeued with back-off.
			if (t.isHalted()) {
                t.reset();
				_schedule(item);
			} else {
				finish(t);
			}
		}
	}

	private void startWorkers(WorkThread[] workers) {
		for (int i = 0; i < workers.length; ++i) {
			workers[i] = new WorkThread();
			workers[i].start();
		}
	}

	/**
	 * Each thread is flagged and interrupted. A task already running continues until it returns.
	 */
	private void stopWorkers(WorkThread[] workers) {
		for (int i = 0; i < workers.length; ++i) {
			Thread thread = workers[i];
			if (thread != null) {
				((WorkThread) thread).quit();
				workers[i] = null;
			}
		}
	}

	private SyncFileTask toUploadTask(SyncUserTask task) {
		if (isUploadTask(task)) {
			return (SyncFileTask) task;
		} else {
			return null;
		}
	}

	/**
	 * Only SyncFileTask instances whose type is TaskDef.UP count as uploads for state tracking.
	 */
	private boolean isUploadTask(SyncUserTask task) {
		return task instanceof SyncFileTask
				&& ((SyncFileTask) task).getFileTaskType() == TaskDef.UP;
	}

	private Handler getNotifier() {
		return mNotifier;
    }

}
