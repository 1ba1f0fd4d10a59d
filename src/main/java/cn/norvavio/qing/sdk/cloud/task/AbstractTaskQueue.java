/*
 * Keeps a map of live tasks under a lock, keyed by a process-wide sequence number, with hooks a
 * subclass uses to schedule and run them. add stamps the task with a fresh id and a link back to
 * this queue, stores it, then calls onAdd. finish removes it by id and calls onFinish, and both
 * hooks run outside the map lock. start and stop guard a started flag with the queue's own
 * monitor, so onStart and onStop each run once per transition however often they are called.
 */
package cn.norvavio.qing.sdk.cloud.task;

import cn.norvavio.qing.sdk.log.QingLog;

import java.util.HashMap;

/**
 * 任务队列抽象类。该类包括添加任务,删除任务等常用操作。
 *
 */
public abstract class AbstractTaskQueue<T extends Task> {

    /**
     * Every access locks this map's own monitor. start and stop lock the queue instead, so map
     * access and lifecycle changes do not block each other.
     */
    private final HashMap<Long, T> mTasks = new HashMap<Long, T>();
    private boolean mStarted = false;

    public static interface TaskFilter {

        boolean apply(Task t);
    }

    /**
     * 增加任务,并将任务的id设置为当前序列号。
     *
     * @param t 任务
     * @return Task 返回已经添加的任务。
     */
    public T add(T t) {
        // Ids come from the static SequenceGenerator, so they are unique across every queue in the
        // process, not just within this one.
        long seq = SequenceGenerator.getSequenceNumber();
        t.setId(seq);
        t.setTaskQueue(this);
        synchronized (mTasks) {
        	mTasks.put(seq, t);
		}
        onAdd(t);
        QingLog.d("add task %s, id = %d", t, seq);
        return t;
    }

    /**
     * 同步调用，取消全部任务
     */
    public void cancelAll() {
        cancelAll(new TaskFilter() {

            @Override
            public boolean apply(Task t) {
                return true;
            }
        });
    }

    /**
     * 同步调用，取消过滤后的部分任务
     *
     * @param filter 过滤器
     */
    public void cancelAll(TaskFilter filter) {
        synchronized (mTasks) {
            // t.cancel() runs while the map lock is held, so add, find and finish on other threads
            // wait until the whole loop ends.
            for (T t : mTasks.values()) {
                if (filter.apply(t)) {
                    t.cancel();
                }
            }
        }
    }

    /**
     * 通过Id查找任务
     *
     * @param id 任务id
     * @return Task 可能为null
     */
    public T find(long id) {
        synchronized (mTasks) {
            return mTasks.get(id);
        }
    }

    /**
     * 结束任务，并将其从队列中移除
     *
     * @param t 任务
     */
    public void finish(T t) {
        long id = t.getId();
        synchronized (mTasks) {
            mTasks.remove(id);
        }
        onFinish(t);
        QingLog.d("finish task %s, id = %d", t, id);
    }

    protected abstract void onAdd(T t);

    protected abstract void onFinish(T t);

    protected abstract void onStart();

    protected abstract void onStop();

    /**
     * 启动任务队列
     */
    public void start() {
        synchronized (this) {
            if (!mStarted) {
                // The flag is set only after onStart returns, so if onStart throws, the queue
                // stays stopped and a later start tries again.
                onStart();
                mStarted = true;
                QingLog.d("task queue started.");
            }
        }
    }

    /**
     * 结束任务队列
     */
    public void stop() {
        synchronized (this) {
            if (mStarted) {
                onStop();
                mStarted = false;
                QingLog.d("task queue stopped.");
            }
        }
    }
}
