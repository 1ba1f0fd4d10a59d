/*
 * Static entry points that choose how a Process runs: through UiAsyncTask with an ApiCallback,
 * through ExecutorProcess or SimpleTask on the shared pool, or synchronously via ProcessRunner.
 * The fan-out and single-listener variants wrap the caller's callbacks in a ResultCallback. Its
 * onResult queues the task's own onResult on the pool, so saving happens off the main thread after
 * onSuccess.
 */
package cn.norvavio.work.addressbook.task;

import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.team.api.ResultCallback;

import java.util.List;

public class TaskFactory {

    /**
     * 在后台执行一个较为耗时的任务
     */
    public static UiAsyncTask executeWithCallback(Process task, ApiCallback callback) {

        // The constructor throws IllegalStateException if task or callback is null, before
        // anything starts.
        UiAsyncTask uiTask = new UiAsyncTask(task, callback);
        uiTask.start();
        return uiTask;
    }

    /**
     *  执行一个较为耗时的任务；任务完成时将结果回调至多个listener
     */
    public static <T> UiAsyncTask executeAll(final Process<T> task, final List<ApiCallback<T>> callbacks) {
        // onSuccess skips null entries, while onError calls every entry as it is.
        ApiCallback<T> callbackAll = new ResultCallback<T> () {

            @Override
            public void onResult(T result) {
                // Reached only when UiAsyncTask sees a successful result with
                // isNeedSaveDataBackGround set.
                executeSilently(wrapSave(result, task));
            }

            @Override
            public void onSuccess(T t) {
                if (callbacks != null) {
                    for (ApiCallback apiCallback : callbacks) {
                        if (apiCallback != null)
                            apiCallback.onSuccess(t);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (callbacks != null) {
                    for (ApiCallback<T> callback : callbacks) {
                        callback.onError(error);
                    }
                }
            }
        };

        return executeWithCallback(task, callbackAll);
    }


    /**
     * Runs with no callback, so for ResultBase results only the 40100100 check applies.
     */
    public static void executeSilently(Process task) {
        new SimpleTask(task).execute();
    }

    /**
     * 在当前线程中执行
     */
    public static ProcessRunner executeAsync(Process task) {
        ProcessRunner runner = new ProcessRunner(task);
        runner.run();
        return runner;
    }

    /**
     * Unlike executeWithCallback, a null listener is accepted and no onStart is called.
     */
    public static ExecutorProcess executeWithListener(Process task, ApiCallback listener) {
        ExecutorProcess executorTask = new ExecutorProcess(task, listener);
        executorTask.execute();
        return executorTask;
    }

    /**
     * Adapts task.onResult(result) into a Process so it can run on the pool; cancel does nothing.
     */
    private static <T> Process<Void> wrapSave(final T result, final Process<T> task) {
        return new Process<Void> () {
            @Override
            public Void doProcess() {
                task.onResult(result);
                return null;
            }

            @Override
            public void onResult(Void aVoid) {
            }

            @Override
            public void cancel() {
                //do nothing
            }
        };
    }

    /**
     * 单独执行一个任务, 马上回调到相应的listener
     */
    public static <T> UiAsyncTask executeSingle(final Process<T> task, final ApiCallback<T> listener) {

        ApiCallback<T> saveListener = new ResultCallback<T> () {

            @Override
            public void onResult(T result) {
                executeSilently(wrapSave(result, task));
            }

            @Override
            public void onSuccess(T t) {
                // Both forwards run on the main thread, from UiAsyncTask's onPostExecute.
                listener.onSuccess(t);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        };

        return executeWithCallback(task, saveListener);
    }


}
