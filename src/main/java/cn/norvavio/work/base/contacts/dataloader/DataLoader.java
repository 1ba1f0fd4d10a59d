/*
 * Delivers one request's results to callers and re-sends failed requests. handleResult is the
 * entry point: OK results and final failures go through notifyResult to the data listeners.
 * Failures not served from cache are then passed, on the main thread, to handleFailure, which
 * tries the loader's error handlers, then the handler for the request's module type, then the
 * default handler. A retryable failure instead asks the optional retry strategy for a replacement
 * request and posts a RetryTask that re-submits it after 1.5 seconds. That task is kept in a
 * static map by tag so cancelRetry can stop it.
 */
package cn.norvavio.work.base.contacts.dataloader;

import android.os.Looper;
import android.util.Log;

import cn.norvavio.work.base.contacts.util.UiThreadExecutor;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * attemptCount starts at 1, grows by one per failure and goes back to 1 when a chain ends, so
 * values above 1 mean a re-send is pending.
 */
@SuppressWarnings("unused")
public class DataLoader<T extends ResultBase2> implements
        IResponseCtrl<T> {
    /** 最大请求次数 */
    private int maxAttempts = 3;
    /** 当前请求次数 */
    private int attemptCount = 1;
    /** 处理响应结果的类 */
    private IResponseCtrl.ResponseProcessor<T> retryStrategy;
    /** 用来决定上层是否重新请求 */
    private boolean finished;
    /** 接口请求实例 */
    private RequestBase request;
    /** request 是否正在请求 */
    private volatile boolean requesting = false;
    /** 接口请求结果监听器 */
    private CopyOnWriteArrayList<IResponseCtrl.ResultCallback<T>> dataListeners;
    /** 普通错误码监听器 */
    private CopyOnWriteArrayList<IResponseCtrl.ResponseHandler> errorHandlers;
    /** 通用的响应处理 */
    private static HashMap<RequestBase.ModuleType, IResponseCtrl.ResponseHandler> moduleHandlers = null;
    /** 延迟请求时，未发起的请求 */
    private static HashMap<Object, RetryTask> retryTasks = null;
    private static final IResponseCtrl.ResponseHandler DEFAULT_HANDLER = IResponseCtrl.DEFAULT_HANDLER;

    static {
        // Both static maps are shared by every DataLoader instance: one maps a module type to its
        // fallback handler, the other maps a request tag to its pending re-send.
        moduleHandlers = new HashMap<RequestBase.ModuleType, IResponseCtrl.ResponseHandler>();
        retryTasks = new HashMap<Object, RetryTask>();
        // DEFAULT is registered up front so handleFailure has a last handler to fall back on
        // unless registerModuleHandler replaces it.
        moduleHandlers.put(RequestBase.ModuleType.DEFAULT, DEFAULT_HANDLER);
    }

    /**
     * 构造初始化
     */
    DataLoader(int retryTime, RequestBase request) {
        // A retryTime below 3 is raised to 3, e.g. 1 gives 3 and 5 gives 5; setMaxAttempts can
        // still set a lower value later.
        this.maxAttempts = Math.max(maxAttempts, retryTime);
        this.dataListeners = new CopyOnWriteArrayList<IResponseCtrl.ResultCallback<T>>();
        this.errorHandlers = new CopyOnWriteArrayList<IResponseCtrl.ResponseHandler>();
        this.request = request;
    }

    /**
     * Registering again for the same module replaces the earlier handler for all loaders.
     */
    public static void registerModuleHandler(RequestBase.ModuleType module, IResponseCtrl.ResponseHandler handler) {
        moduleHandlers.put(module, handler);
    }

    /**
     * Clears the request's effective flag and removes the posted task from the executor; a tag
     * with no pending task does nothing.
     */
    public static void cancelRetry(Object tagValue) {
        RetryTask task = retryTasks.remove(tagValue);
        if (task != null) {
            task.request.setEffective(false);
            UiThreadExecutor.getInstance().cancel(task);
        }
    }

    /**
     * The listed states end the attempt chain at once; any other state, including null, allows
     * another attempt while attempts remain.
     */
    private boolean shouldRetry(IResponseCtrl.State state) {
        if (state != null) {
            switch (state) {
                case INVALID_TOKEN:
                case TOKEN_EXPIRED:
                case ILLEGAL_ARGUMENT:
                case USER_NOT_EXIST:
                case CONTACT_NOT_FOUND:
                case USER_ALREADY_EXIST:
                case DEPARTMENT_NOT_FOUND:
                case TARGET_USER_INVISIBLE:
                case TARGET_DEPARTMENT_INVISIBLE:

                case EMPTY_RESULT_DATA_ACCESS_EXCEPTION:
                case DATA_ERROR:
                case DB_CACHE_READ_ERROR:
                case ERASED_TOKEN:
                case TOKEN_LOGOUT:
                case DEVICE_IN_BLACKLIST:
                case USER_INVISIBLE_SUBSCRIBE:
                    return false;
            }
        }
        return true;
    }

    /**
     * Routes a state to one handler callback and returns that callback's answer; a null handler,
     * or a state with no case here such as OK, yields false so the caller moves on.
     */
    private static boolean dispatchError(IResponseCtrl.State state, RequestBase request, IResponseCtrl.ResponseHandler handler) {
        boolean handled = false;
        if (handler != null) {
            switch (state) {
                case INVALID_TOKEN:
                    handled = handler.onLoginRequired(request);
                    break;
                case TOKEN_EXPIRED:
                    handled = handler.onTokenLogout(request);
                    break;
                case ILLEGAL_ARGUMENT:
                    handled = handler.onServerError(request);
                    break;
                case USER_NOT_EXIST:
                    handled = handler.onUserNotExist(request);
                    break;
                case CONTACT_NOT_FOUND:
                    handled = handler.onTimeout(request);
                    break;
                case USER_ALREADY_EXIST:
                    handled = handler.onCanceled(request);
                    break;
                case DEPARTMENT_NOT_FOUND:
                    handled = handler.onInvalidParams(request);
                    break;
                case TARGET_USER_INVISIBLE:
                    handled = handler.onNetworkError(request);
                    break;
                case TARGET_DEPARTMENT_INVISIBLE:
                    handled = handler.onUnauthorized(request);
                    break;
                case EMPTY_RESULT_DATA_ACCESS_EXCEPTION:
                    handled = handler.onForbidden(request);
                    break;
                case DATA_ERROR:
                    handled = handler.onDataParseError(request);
                    break;
                case DB_CACHE_READ_ERROR:
                    handled = handler.onNotFound(request);
                    break;
                case ERASED_TOKEN:
                    handled = handler.onAccountLocked(request);
                    break;
                case TOKEN_LOGOUT:
                    handled = handler.onSessionError(request);
                    break;
                case DEVICE_IN_BLACKLIST:
                    handled = handler.onDeviceBlacklisted(request);
                    break;
                case THIRD_PART_ERROR:
                    handled = handler.onThirdPartyError(request);
                    break;
                case NOTIFICATION_IM_ERROR:
                    handled = handler.onUnknownError(request);
                    break;
                case SERVICE_ERROR:
                    handled = handler.onInternalError(request);
                    break;
                case UNKNOWN_THROWABLE:
                    handled = handler.onServiceUnavailable(request);
                    break;
                case TIME_OUT:
                    handled = handler.onRetryWithDialog(request);
                    break;
                case NETWORK_ERROR:
                    handled = handler.onRetryWithBlockingDialog(request);
                    break;
            }
        }
        return handled;
    }

    /**
     * The effective flag is re-checked before each listener, so a listener that invalidates the
     * request stops the rest. Only non-OK results not from cache go on to the error handlers.
     */
    private void notifyResult(T data) {
        if (this.request.effective) {
            if (dataListeners.size() > 0) {
                for (IResponseCtrl.ResultCallback<T> listener : dataListeners) {
                    if (this.request.effective) {
                        listener.onResult(data);
                    } else {
                        break;
                    }
                }
            }
            if (!data.isOk() && !this.request.isFromCache()) {
                deliver(data);
            }
        }
    }

    /**
     * handleFailure runs on the main thread, directly or by posting; the posted run re-checks the
     * effective flag so a request cancelled in between is not reported.
     */
    private void deliver(final T result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (this.request.effective) {
                handleFailure(result);
            }
        } else {
            UiThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (request.effective) {
                        handleFailure(result);
                    }
                }
            });
        }
    }

    public synchronized void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public synchronized void addErrorHandler(
            IResponseCtrl.ResponseHandler errorHandler) {
        addErrorHandler(errorHandler, false);
    }

    /**
     * With ahead the handler is removed and re-inserted at index 0, so it runs first and appears
     * once; without ahead it is appended even if present and is then called once per entry.
     */
    public synchronized void addErrorHandler(
            IResponseCtrl.ResponseHandler errorHandler, boolean ahead) {
        if (errorHandler != null) {
            if (ahead) {
                removeErrorHandler(errorHandler);
                errorHandlers.add(0, errorHandler);
            } else {
                errorHandlers.add(errorHandler);
            }
        }
    }

    public synchronized void addDataListener(
            IResponseCtrl.ResultCallback<T> dataListener) {
        addDataListener(dataListener, false);
    }

    /**
     * Same ordering rule as addErrorHandler: ahead moves the listener to the front, otherwise
     * duplicates are appended.
     */
    public synchronized void addDataListener(
            IResponseCtrl.ResultCallback<T> dataListener, boolean ahead) {
        if (dataListener != null) {
            if (ahead) {
                removeDataListener(dataListener);
                dataListeners.add(0, dataListener);
            } else {
                dataListeners.add(dataListener);
            }
        }
    }

    /**
     * The strategy gets the current request now and again in setRequest, so its handle() call in
     * handleResult sees the request being retried.
     */
    public synchronized void setRetryStrategy(
            IResponseCtrl.ResponseProcessor<T> retryStrategy) {
        this.retryStrategy = retryStrategy;
        if (this.retryStrategy != null) {
            this.retryStrategy.setRequest(this.request);
        }
    }

    public synchronized void setRequest(RequestBase request) {
        this.request = request;
        if (retryStrategy != null) {
            retryStrategy.setRequest(this.request);
        }
    }

    /**
     * A FLAG_NORMAL result is notified only while requesting is false and then sets it, so later
     * ones are dropped until a non-normal OK result or a final failure clears it. A failure raises
     * attemptCount first: with maxAttempts 3, counts 2 and 3 schedule re-sends and count 4 is
     * reported, so at most two re-sends follow the first request.
     */
    public synchronized void handleResult(T result) {
        if (ResultBase2.ResultType.isNormal(result.getResultType())) {
            if (!requesting) {
                requesting = true;
                notifyResult(result);
            }
        } else if (result.isOk()) {
            attemptCount = 1;
            finished = true;
            requesting = false;
            notifyResult(result);
        } else {
            attemptCount++;
            // Ends the attempts when the request is no longer effective, the attempts are used up,
            // or shouldRetry returns false. Only the states for which it returns true reach the
            // delayed re-send.
            if ((!request.effective) || (!(attemptCount <= maxAttempts)) || !shouldRetry(result.getState())) {
                // finished stays false here, so getFinished reports false after a chain that ended
                // in failure.
                attemptCount = 1;
                requesting = false;
                finished = false;
                notifyResult(result);
            } else {
                // The strategy sees the failures so far (attemptCount - 1, e.g. 1 after the first)
                // and may return a different request; null keeps the current one, and the choice
                // becomes this loader's request.
                RequestBase req = null;
                if (retryStrategy != null) {
                    retryStrategy.handle(result, attemptCount - 1, maxAttempts);
                    req = retryStrategy.getResult();
                }
                if (req == null) {
                    req = request;
                }
                request = req;
                if (req != null && req.isEffective()) {
                    RetryTask retryTask = new RetryTask(req, attemptCount);
                    UiThreadExecutor.getInstance().postDelayed(retryTask, 1500L);
                }
            }
        }
    }

    /**
     * True only after an OK non-normal result; false initially and after a failed chain.
     */
    public synchronized boolean getFinished() {
        return finished;
    }

    public void removeErrorHandler(IResponseCtrl.ResponseHandler errorHandler) {
        if (errorHandler != null) {
            errorHandlers.remove(errorHandler);
        }
    }

    public synchronized void removeDataListener(
            IResponseCtrl.ResultCallback<T> dataListener) {
        if (dataListener != null) {
            dataListeners.remove(dataListener);
        }
    }

    /**
     * Every error handler is asked even after one has handled the state, since |= still evaluates
     * each call. Only if none returns true do the module's handler and then DEFAULT get a turn.
     * The request used is the one the response carries.
     */
    public void handleFailure(ResultBase2 response) {
        final IResponseCtrl.State state = response.getState();
        RequestBase request = response.getRequest();
        if (state != IResponseCtrl.State.OK) {
            boolean handled = false;
            for (IResponseCtrl.ResponseHandler errorHandler : errorHandlers) {
                handled |= dispatchError(state, request, errorHandler);
            }
            if (!handled) {
                handled = dispatchError(state, request, moduleHandlers.get(request.getModuleType()));
                if (!handled) {
                    dispatchError(state, request, moduleHandlers.get(RequestBase.ModuleType.DEFAULT));
                }
            }
        }
    }

    /**
     * With maxAttempts 3, counts 2 and 3 mean a re-send is pending and report true; 1 reports
     * false, and 4 is reset within handleResult.
     */
    public synchronized boolean isRetrying() {
        return ((attemptCount > 1) && (attemptCount <= maxAttempts));
    }

    public synchronized void clearDataListeners() {
        dataListeners.clear();
    }

    /**
     * Each task stores itself under its request tag when built, replacing any earlier entry, so
     * cancelRetry reaches only the latest task per tag.
     */
    private static class RetryTask implements Runnable {
        RequestBase request;
        int attempt;

        public RetryTask(RequestBase request, int attempt) {
            this.request = request;
            this.attempt = attempt;
            retryTasks.put(request.getTagValue(), this);
        }

        @Override
        public void run() {
            // Removing the entry first keeps completed tasks out of the map. The log shows the
            // re-send number, e.g. attempt 2 logs 1.
            retryTasks.remove(request.getTagValue());
            if (request != null && request.isEffective()) {
                RequestLoader2.getInstance().addRequest(request);
                Log.e(DataLoader.class.getSimpleName(), request.getClass().getSimpleName() + " Attempt: " + (attempt - 1) + " time");
            }
        }
    }
}
