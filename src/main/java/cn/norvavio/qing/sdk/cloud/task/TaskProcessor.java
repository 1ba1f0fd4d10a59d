/*
 * Runs submitted tasks on two pools of background worker threads, each draining its own blocking
 * queue: one for neutral tasks and one for transfer tasks. A task that needs ordering is held back
 * while another task with the same sequential key is running, and finish() releases the next one.
 * Each worker takes a task, records it in the running set, executes it, and then calls finish().
 * start() must be called before anything runs, and stop() interrupts the workers and soft-cancels
 * whatever is still running.
 */
package cn.norvavio.qing.sdk.cloud.task;

import android.os.Process;

import cn.norvavio.qing.sdk.log.QingLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs tasks on two pools of worker threads, one for each execute type.
 * Tasks sharing a sequential key are run one after another.
 */
public class TaskProcessor {

  /**
   * Slots are filled only by start() and set back to null by stop(), so one processor can be
   * restarted.
   */
  private final WorkThread[] mThreads;
  //sequential tasks
  private final Map<String, Queue<Task>> mWaiting = new HashMap<String, Queue<Task>>();

  /**
   * Tasks currently inside perform(), guarded by their own monitor, so that stop() can soft-cancel
   * them.
   */
  private final Set<Task> mRunning = new HashSet<Task>();
  //normal queue
  private final BlockingQueue<Task> mQueue = new LinkedBlockingQueue<Task>();
  private boolean mStarted = false;
  private final WorkThread[] mTransThreads;
  private final BlockingQueue<Task> mTransQueue = new LinkedBlockingQueue<Task>();

  /**
   * The counts only size the arrays, and no thread exists until start(). A count of zero leaves
   * that queue with no worker, so its tasks are never taken.
   */
  public TaskProcessor(int threadCount, int transThreadCount) {
    mThreads = new WorkThread[threadCount];
    mTransThreads = new WorkThread[transThreadCount];
  }

  /**
   * EXECUTE_NEUTRAL goes to the normal pool and EXECUTE_TRANSFER to the trans pool. Any other
   * type is only logged and dropped, so it never runs or finishes.
   */
  protected void _add(Task task) {
    int exeType = task.getExecuteType();
    switch (exeType) {
      case TaskDef.EXECUTE_NEUTRAL:
        mQueue.offer(task);
        break;
      case TaskDef.EXECUTE_TRANSFER:
        mTransQueue.offer(task);
        break;
      default:
        QingLog.e("unknown execute type: %d, task: %s", exeType, task);
        break;
    }
  }

  public void add(Task task) {
    if (!task.needSequential()) {
      _add(task);
    } else {
      String sequentialKey = task.getSequentialKey();
      synchronized (mWaiting) {
        // A key that is present means a task with that key is in flight. Its value stays null
        // until a second task arrives and a list is created for it. For tasks A and B with key k:
        // A is sent on and k maps to null; B is held in a new list [B].
        if (mWaiting.containsKey(sequentialKey)) {
          Queue<Task> q = mWaiting.get(sequentialKey);
          if (q == null) {
            q = new LinkedList<Task>();
          }
          q.add(task);
          mWaiting.put(sequentialKey, q);
          QingLog.v("task for sequentialKey = %s is in flight, putting on hold.", sequentialKey);
        } else {
          //mark the key as in flight
          mWaiting.put(sequentialKey, null);
          _add(task);
        }
      }
    }
  }

  /**
   * Continuing the example: when A finishes, B is polled and submitted, and k keeps an empty list.
   * When B finishes, the list is empty, so k is removed and the next task with k runs at once.
   */
  public void finish(Task task) {
    if (task.needSequential()) {
      String sequentialKey = task.getSequentialKey();
      synchronized (mWaiting) {
        Queue<Task> q = mWaiting.get(sequentialKey);
        if (q != null && !q.isEmpty()) {
          _add(q.poll());
          QingLog.v("submit waiting task for sequentialKey=%s", sequentialKey);
        } else {
          mWaiting.remove(sequentialKey);
        }
      }
    }
    // The next waiting task is already queued at this point, so it can start before this task's
    // own finish step has run.
    task.finish();
  }

  private void perform(Task task) {
    try {
      task.execute();
    } catch (Exception e) {
      QingLog.e(e, "uncaught exception on task execution.");
    }
  }

  /**
   * Runs on a worker thread. Exceptions from execute are logged in perform, so finish() still runs
   * and releases the sequential key.
   */
  private void process(Task task) {
    synchronized (mRunning) {
      mRunning.add(task);
    }
    perform(task);
    synchronized (mRunning) {
      mRunning.remove(task);
    }
    finish(task);
  }

  private void startWorkers(WorkThread[] threads, BlockingQueue<Task> queue) {
    for (int i = 0; i < threads.length; ++i) {
      WorkThread t = new WorkThread(queue, this);
      threads[i] = t;
      t.start();
    }
  }

  private void stopWorkers(WorkThread[] threads) {
    for (int i = 0; i < threads.length; i++) {
      WorkThread t = threads[i];
      if (t != null) {
        t.quit();
        threads[i] = null;
      }
    }
  }

  public synchronized void start() {
    if (!mStarted) {
      startWorkers(mThreads, mQueue);
      startWorkers(mTransThreads, mTransQueue);
      mStarted = true;
    }
  }

  /**
   * Workers only stop after their current task returns. Tasks left in the queues stay there and
   * are picked up by new workers after the next start().
   */
  public synchronized void stop() {
    if (mStarted) {
      stopWorkers(mThreads);
      stopWorkers(mTransThreads);
      synchronized (mRunning) {
        // Soft cancel is only a request: the tasks keep running on their threads until they
        // return.
        for (Task task : mRunning) {
          if (task != null) {
            task.softCancel();
          }
        }
      }
      mStarted = false;
    }
  }

  private static class WorkThread extends Thread {
    private final BlockingQueue<Task> mQueue;
    private final TaskProcessor mProcessor;
    private volatile boolean mQuit = false;

    public WorkThread(BlockingQueue<Task> q, TaskProcessor processor) {
      mQueue = q;
      mProcessor = processor;
    }

    /**
     * The interrupt wakes a thread blocked in take(). The loop then checks the flag and exits.
     */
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
          // Blocks until a task arrives. An interrupt with no quit request is swallowed and the
          // loop waits again.
          Task t = mQueue.take();
          if (t != null) {
            mProcessor.process(t);
          }
        } catch (InterruptedException e) {
        } //ignore
      }
      QingLog.d("end worker thread: " + this);
    }
  }

}
