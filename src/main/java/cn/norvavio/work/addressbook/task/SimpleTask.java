package cn.norvavio.work.addressbook.task;

/**
 * to execute some simple work silently
 * 执行一些耗时的简单任务
 */
public class SimpleTask<T> extends ExecutorProcess {

    /**
     * No callback is given, so only token-expiry handling applies to the result.
     */
    public SimpleTask(Process<T> task) {
        super(task, null);
    }
}
