/*
 * Holds the current server and session and routes user tasks. add() sends each task through the
 * preprocessor. The preprocessor calls dispatch, which sends sync tasks to the sync processor and
 * all other tasks to a three-plus-three thread TaskProcessor. Persisted sync tasks are restored
 * once, on the preprocessor thread. Listener calls are forwarded to the sync processor.
 */
package cn.norvavio.qing.sdk.cloud.task;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.task.backup.TaskBackupAgent;
import cn.norvavio.qing.sdk.session.Session;

import java.util.List;

public class UserTaskQueue extends AbstractTaskQueue<UserTask> {
  private final UserTaskPreprocessor mPreprocessor = new UserTaskPreprocessor(this);
  private final TaskProcessor mProcessor = new TaskProcessor(3, 3);
  private final SyncUserTaskProcessor mSyncProcessor = new SyncUserTaskProcessor(this, 3);
  private boolean mHasLoadTask = false;
  //guards loading of sync tasks from persisted db.
  private Object mLoadLock = new Object();
  private volatile String mServer;
  //session, which can be updated dynamically.
  private volatile Session mSession;

  private List<SyncUserTask> loadFromDb() {
    // Needs setUser to have run first, because getSession returns null until then.
    List<SyncUserTask> tasks = TaskBackupAgent.restore(getServer(), getSession().getUserId());
    return tasks;
  }

  @Override
  public UserTask add(UserTask task) {
    // Routing happens here, not in onAdd, which is left empty, so every task passes through the
    // preprocessor.
    super.add(task);
    mPreprocessor.add(task);
    return task;
  }

  @Override
  protected void onAdd(UserTask item) {
  }

  @Override
  protected void onFinish(UserTask task) {

  }

  @Override
  protected void onStart() {
    mPreprocessor.start();
    mProcessor.start();
    mSyncProcessor.start();
  }

  @Override
  protected void onStop() {
    mPreprocessor.stop();
    mProcessor.stop();
    mSyncProcessor.stop();
  }

  /**
   * Package-private, so it is called by the preprocessor and by loadSyncTasks, not by outside
   * code.
   */
  void dispatch(final Task task) {
    if (task instanceof SyncUserTask) {
      mSyncProcessor.add((SyncUserTask) task);
    } else {
      mProcessor.add(task);
    }
  }

  public String getServer() {
    return mServer;
  }

  public Session getSession() {
    return mSession;
  }

  public void loadSyncTasks() {
    synchronized (mLoadLock) {
      if (!mHasLoadTask) {
        // The flag survives stop and start, so the tasks are restored only once for each queue
        // object.
        List<SyncUserTask> tasks = loadFromDb();
        if (tasks != null) {
          for (SyncUserTask task : tasks) {
            // Restored tasks skip the preprocessor: they get no local-id step and are not backed
            // up again.
            super.add(task);
            dispatch(task);
          }
        }
        mHasLoadTask = true;
      }
    }
  }

  public void registerFileUploadListener(String fileId, OnFileUploadListener l) {
    mSyncProcessor.registerFileUploadListener(fileId, l);
  }

  public void setSyncStatusListener(SyncStatusListener listener) {
    mSyncProcessor.setSyncStatusListener(listener);
  }

  /**
   * update user and session to a new one if needed.
   */
  public void setUser(String server, Session session) {
    // These checks run only when Java assertions are enabled. Otherwise an empty server or a null
    // session is stored as given. The volatile fields let worker threads read the latest values.
    assert (!TextUtils.isEmpty(server));
    assert (session != null);

    mServer = server;
    mSession = session;
  }

  public void unregisterAllFileUploadListener() {
    mSyncProcessor.unregisterAllFileUploadListener();
  }

  public void unregisterFileUploadListener(String fileId) {
    mSyncProcessor.unregisterFileUploadListener(fileId);
  }

}
