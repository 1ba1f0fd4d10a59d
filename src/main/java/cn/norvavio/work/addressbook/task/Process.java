package cn.norvavio.work.addressbook.task;

/**
 * 不在UI线程中执行的任务Process
 */
public interface Process<T> {


    /**
     * Called off the UI thread. Throwing InterruptedException is the way to stop early.
     */
    T doProcess() throws InterruptedException;

    /**
     * TaskFactory calls this with a successful result on a background thread to store it.
     */
    void onResult(T result);

    /**
     *  to cancel current task
     *  将正在执行的任务取消掉
     */
    void cancel();
}
