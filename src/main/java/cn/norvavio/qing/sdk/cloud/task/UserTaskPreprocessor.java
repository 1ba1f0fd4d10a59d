/*
 * Feeds tasks through a single background thread before they reach the user task queue. The thread
 * first restores persisted sync tasks, then takes queued tasks in order. It gives each file task a
 * local id and dispatches every task. File ids map to local ids through LocalFileDao, so the same
 * file keeps the same local id across tasks.
 */
package cn.norvavio.qing.sdk.cloud.task;

import android.os.Process;

import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.entry.LocalFileItem;
import cn.norvavio.qing.sdk.cloud.task.backup.TaskBackupAgent;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.util.Util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UserTaskPreprocessor {
  private final BlockingQueue<Task> mQueue = new LinkedBlockingQueue<Task>();
  private final UserTaskQueue mUserTaskQueue;
  private volatile boolean mStarted = false;
  private WorkThread mThread;

  public UserTaskPreprocessor(UserTaskQueue taskQueue) {
    mUserTaskQueue = taskQueue;
  }

  private void dispatch(Task task) {
    mUserTaskQueue.dispatch(task);
  }

  /**
   * There are three cases. With no fid, a fresh local id is set and nothing is stored. With a
   * server fid, the stored mapping is reused, or a new id is created and saved. With a fid that is
   * already a local id, the task is left unchanged.
   */
  private void onFileTask(FileTask task) {
    QingLog.v("preprocess filetask: " + task);

    String fileId = task.getFid();

    //the file has no fileId through which we couldn't identify this
    //file.we generate a local id for it.
    if (fileId == null) {
      QingLog.v("no fid");
      String localId = Util.createLocalId();
      task.setLocalId(localId);
    } else {
      //its fid exists firstly check if it has a local id.
      //if no, generate one then.
      if (!Util.isLocalId(fileId)) {
        QingLog.v("fileid: " + fileId);
        // getServer and getSession throw if the queue has no user yet. The exception reaches
        // process(), so the task is logged and never dispatched.
        String localId = LocalFileDao.getLocalId(
            task.getServer(),
            task.getSession().getUserId(),
            fileId);
        if (localId == null) {

          QingLog.v("no localid");
          localId = Util.createLocalId();

          LocalFileDao.saveOrUpdateItem(task.getServer(), task.getSession(), new LocalFileItem(
              task.getServer(), task.getSession().getUserId(), localId, fileId));
        }
        task.setLocalId(localId);
      }
    }
    QingLog.v("localid: " + task.getLocalId());
  }

  private void onProcess(Task task) {
    if (task instanceof FileTask) {
      onFileTask((FileTask) task);
    }
    dispatch(task);
  }

  private void process(Task task) {
    try {
      onProcess(task);
    } catch (Exception e) {
      QingLog.e(e, "uncaught exception.");
    }
  }

  public void add(Task task) {
    // The task is queued before the backup call, so it is processed even if the backup throws back
    // to the caller.
    mQueue.offer(task);
    if (task instanceof SyncUserTask) {
      TaskBackupAgent.backup((SyncUserTask) task);
    }
  }

  public synchronized void start() {
    if (!mStarted) {
      mThread = new WorkThread();
      mThread.start();
      mStarted = true;
    }
  }

  public synchronized void stop() {
    if (mStarted) {
      if (mThread != null) {
        mThread.quit();
        mThread = null;
      }
      mStarted = false;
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
      // The monitor is held for the thread's whole life. A thread started after a stop therefore
      // waits here until the previous thread has left its loop.
      synchronized (mQueue) {
        QingLog.d("begin worker thread of preprocessor: " + this);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        //load persisted sync tasks
        mUserTaskQueue.loadSyncTasks();
        while (!mQuit) {
          try {
            Task task = mQueue.take();
            if (task != null) {
              process(task);
            }
          } catch (InterruptedException e) {
          } //ignore
        }
        QingLog.d("end worker thread of preprocessor: " + this);
      }
    }
  }

}
