/*
 * Runs submitted tasks one after another on a single HandlerThread named task_exec. addTask wraps
 * each task, queues the wrapper and posts message 1. The handler starts the next wrapper only when
 * no task is current, and each wrapper calls runNext when it ends, which keeps the chain going
 * until the queue is empty. submitted holds tasks that are queued or running, so an equal task
 * cannot be added again until it completes.
 */
package cn.norvavio.moffice.other.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.norvavio.moffice.main.framework.trace.Tracer;
import cn.norvavio.moffice.util.LogUtil;

import java.util.ArrayDeque;
import java.util.Vector;

public class TaskExecutor {
    private static long lastRunTime = 0;
    private static TaskExecutor INSTANCE;
    private HandlerThread workerThread;
    private ArrayDeque<Task> taskQueue;
    private Task currentTask;
    private TaskHandler workerHandler;
    private String tag = TaskExecutor.class.getName();
    private Vector<Task> submitted = new Vector<Task>();

    public interface Task {
        public void run2();

        public boolean isDelayed();
    }

    private TaskExecutor() {
        init();
    }

    public static synchronized TaskExecutor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TaskExecutor();
        }
        return INSTANCE;
    }

    @SuppressLint("NewApi")
    private void init() {

        taskQueue = new ArrayDeque<TaskExecutor.Task>();
        workerThread = new HandlerThread("task_exec");
        workerThread.start();
        workerHandler = new TaskHandler(workerThread.getLooper());
    }

    @SuppressLint("NewApi")
    private synchronized void runNext() {
        currentTask = taskQueue.poll();
        if (currentTask != null) {

            workerHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    currentTask.run2();
                }
            }, currentTask.isDelayed() ? lastRunTime : 0);
        }
    }

    @SuppressLint("NewApi")
    public synchronized void addTask(final Task task) {
        if (submitted.contains(task)) {
            LogUtil.logWarn(tag, "repeat add task" + task.getClass().getName());
        } else {
            submitted.add(task);
            // The wrapper catches exceptions, so a failing task still leaves submitted and still
            // moves the queue on.
            taskQueue.offer(new Task() {

                @Override
                public void run2() {
                    try {
                        long timeStar = System.currentTimeMillis();
                        task.run2();
                        Tracer.logMethodTime("TimeCost", timeStar,
                                "addTask" + task.getClass().getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        submitted.remove(task);
                        runNext();
                    }
                }

                @Override
                public boolean isDelayed() {
                    return false;
                }
            });
            LogUtil.logWarn(tag, "task size" + taskQueue.size());
            LogUtil.logWarn(tag, "add task" + task.getClass().getName());

            workerHandler.obtainMessage(1).sendToTarget();
        }
    }

    class TaskHandler extends Handler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ignored while a task is current, because that task's wrapper calls runNext
                // itself when it finishes.
                case 1:
                    if (currentTask == null) {
                        runNext();
                    }
            }
        }
    }
}
