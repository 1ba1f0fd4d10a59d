/*
 * Runs a Process on the shared cached thread pool from TaskExecutor and hands the outcome to an
 * ApiCallback posted to the main looper. execute() wraps the process in a ProcessCall and submits
 * it as a Callable; refresh() sets the shared cancelled flag and cancels the wrapped process.
 * ResultBase results are split into success, error and error code 40100100, which only
 * ResultErrors handles. Other results go straight to onSuccess.
 */
package cn.norvavio.work.addressbook.task;

import android.os.Handler;
import android.os.Looper;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.team.api.ResultCallback;

import java.util.concurrent.Callable;

/**
 * Runs a Process on the shared executor and posts the result to the callback on the main thread.
 * 在后台线程池中执行任务，结果在主线程回调
 */
public class ExecutorProcess<T> implements Refreshable{

    /**
     * Static, so every instance posts to the same main-thread handler.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private Process<T> process;
    private ProcessCall currentCall;
    private ApiCallback callback;
    /**
     * Checked only after the process returns, so a refresh during doProcess suppresses delivery,
     * but a callback already posted still runs.
     */
    private boolean cancelled = false;

    public ExecutorProcess(Process<T> task, ApiCallback<T> callback) {
        this.process = task;
        this.callback = callback;
    }

    private Callable<Void> createCallable(final ProcessCall call) {
        return new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                return call.doProcess();
            }
        };
    }

    /**
     * Each call makes a new ProcessCall, and refresh() reaches only the latest one.
     */
    public void execute() {
        currentCall = new ProcessCall(process);
        TaskExecutor.getInstance().getExecutor().submit(createCallable(currentCall));
    }

    @Override
    public void refresh() {
        cancelled = true;
        if (currentCall != null)
            currentCall.cancel();
    }

    private final class ProcessCall<T> extends SimpleProcess<Void> {

        private Process<T> process;

        public ProcessCall(Process<T> process) {
            this.process = process;
        }

        @Override
        public Void doProcess() throws InterruptedException {
            if (process == null)
                return null;

            final T result = process.doProcess();
            if (cancelled)
                return null;

            // With no callback, as SimpleTask passes, only the error-code check runs, and it may
            // open the error dialog.
            if (callback == null){
                if (result instanceof ResultBase) {
                    ResultErrors.handleTokenExpired(((ResultBase) result).getErrorCode());
                }
                return null;
            }

            // Non-ResultBase results, including null, go to onSuccess unchecked.
            if (! (result instanceof ResultBase)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
                return null;
            }

            final ResultBase base = (ResultBase) result;

            if (!base.isSuccess()) {
                // Code 40100100 is consumed here, so no onError is posted.
                if (ResultErrors.handleTokenExpired(base.getErrorCode()))
                    return null;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(ResultErrors.getErrorText(base));
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });

                // onResult runs immediately on the worker thread, not through the handler, so it
                // can run before the posted onSuccess.
                if (base.isNeedSaveDataBackGround() && callback instanceof ResultCallback) {
                    ((ResultCallback) callback).onResult(result);
                }

                // SimpleProcess.doProcess returns null, so the Callable yields null on every path.
                return super.doProcess();
            }

            return null;
        }

        @Override
        public void cancel() {
            if (process != null)
                process.cancel();
        }

    }
}
