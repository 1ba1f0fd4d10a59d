/*
 * Runs a Process through Android's AsyncTask: onPreExecute calls the callback's onStart,
 * doInBackground runs the process, and onPostExecute sorts the ResultBase into onError or
 * onSuccess on the main thread. refresh() only sets a flag. The flag is checked before the work
 * starts and again before delivery, so a task cancelled mid-run still finishes its process but
 * reports nothing.
 */
package cn.norvavio.work.addressbook.task;

import android.os.AsyncTask;
import android.util.Log;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.team.api.ResultCallback;

/**
 * 在后台执行一个较为耗时的任务；
 */

public class UiAsyncTask<T extends ResultBase> extends AsyncTask implements Refreshable{

    private Process<T> process;
    private ApiCallback callback;

    public UiAsyncTask(Process<T> process, ApiCallback<T>callback) {
        if (process == null || callback == null) {
            throw new IllegalStateException("process is not set or callback is not set");
        }

        this.process = process;
        this.callback = callback;
    }

    /**
     * Volatile because refresh() may run on a different thread from the worker and main thread
     * that read it.
     */
    private volatile boolean cancelled = false;
    private void checkCancelled() throws InterruptedException {
        if (cancelled) {
            throw new InterruptedException("task has been canceld");
        }
    }


    /**
     * Any exception, including the cancellation InterruptedException, is printed and turned into a
     * null result.
     */
    protected T doWork(Void... params) {
        try {
            checkCancelled();
            Log.d("UiTask", "doInBackground");
            return process.doProcess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void start() {
        // Passes an empty array, since doWork ignores its params.
        super.execute(new Void[0]);
    }

    protected void deliver(T result) {
        try {
            checkCancelled();
            // A null result, for example from an exception in the process, yields onError with an
            // empty message.
            if (result == null) {
                callback.onError("");
                return;
            }
            if (!result.isSuccess()) {
                // Code 40100100 opens the error dialog and delivers nothing.
                if (ResultErrors.handleTokenExpired(result.getErrorCode()))
                    return;

                callback.onError(ResultErrors.getErrorText(result));
            } else {
                callback.onSuccess(result);

                // onResult follows onSuccess on the main thread; TaskFactory's wrappers move the
                // saving work onto the pool.
                if (result.isNeedSaveDataBackGround() && callback instanceof ResultCallback) {
                    ((ResultCallback) callback).onResult(result);
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by callbacks, and the cancellation exception, are printed and
            // swallowed.
            e.printStackTrace();
        }

    }

    @Override
    public void refresh() {
        cancelled = true;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doWork((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliver((T) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }
}
