/*
 * Singleton holding one cached thread pool that ExecutorProcess submits to. The holder class
 * creates the instance on the first getInstance(), and the pool itself is created on the first
 * getExecutor() call and then reused.
 */
package cn.norvavio.work.addressbook.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private ExecutorService executor;

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return InstanceHolder.instance;
    }

    private ExecutorService newExecutor() {
        // A cached pool adds threads on demand and reuses idle ones.
        return Executors.newCachedThreadPool();
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = newExecutor();
        }
        return executor;
    }

    private static class InstanceHolder {
        static TaskExecutor instance = new TaskExecutor();
    }
}
