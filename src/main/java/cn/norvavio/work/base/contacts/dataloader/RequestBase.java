/*
 * Base for one network request and the single result object it fills and hands to listeners. A
 * subclass supplies the URL, the result type and the parsing. loadData resets the shared result,
 * adds the session token to the JSON parameters, sends them with OkHttp, maps the HTTP outcome to
 * a State and calls onResponse, where parseResponse can turn a server errorCode into a more
 * specific State. loadCachedData calls requestNetwork instead, but only for the user who was
 * signed in when the request was built. dispatchResult passes results to the DataLoader, by
 * default on the main thread, and the effective flag, guarded by lock together with requesting,
 * gates both loads and deliveries.
 */
package cn.norvavio.work.base.contacts.dataloader;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.TimeLogThread;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.HttpClients;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class RequestBase<T extends ResultBase2> implements IResponseCtrl<T> {
    public static final Charset UTF8 = Charset.forName("utf-8");
    /**
     * Sent as the body's content type; the body's charset comes from this string.
     */
    protected static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");
    /**
     * These URLs are built at class load and again by each new request, from the login server
     * set last (the server may change between sign-ins). %s is left as a format placeholder.
     */
    protected static String CONTACT_BASE_URL = baseUrl() + "/contact%s";
    /**
     * Unlike the other two templates, this one is built from the portal server URL with
     * /namesearch/api appended.
     */
    protected static String NAME_SEARCH_URL = namesearchBaseUrl() + "%s";
    /**
     * 供子类使用
     */
    protected static String ACCOUNT_BASE_URL = (baseUrl() + "/account%s");
    /**
     * Shared by all requests. getMainHandler creates it lazily and clearMainHandler discards it.
     */
    private static Handler mainHandler;
    /**
     * Captured at construction. It stays null when nobody was signed in, and loadCachedData then
     * reports DATA_ERROR.
     */
    protected String userId = null;
    /**
     * One result object per request, reset at each load and also returned to callers of loadData.
     */
    protected T result;
    /**
     * A null value here makes executeRequest end with ILLEGAL_ARGUMENT and no network call.
     */
    protected volatile String url;
    /**
     * 本地数据
     */
    protected boolean previewLocal = false;
    /**
     * 是否需要 先使用本地数据
     */
    protected boolean needLocalBeforeNet = true;
    /**
     * Read and written under lock. dispatchResult clears it when the incoming result type is not
     * normal.
     */
    protected volatile boolean requesting = false;
    /**
     * 有效的请求
     */
    protected volatile boolean effective = true;
    /**
     * 是否等待 保存到本地
     */
    private boolean waitingSaveToLocal = false;
    /**
     * 在主线程中回调
     */
    private boolean callbackInMainThread = true;

    protected Object tag;
    /**
     * Starts as FLAG_SECOND, which is 2, so by default loadCachedData returns a duplicate rather
     * than the shared result.
     */
    protected int requestType = RequestFlags.FLAG_SECOND;
    /**
     * 是否数据是缓存的
     */
    private boolean fromCache = false;
    /**
     * Token是否被禁用
     */
    private boolean tokenDisabled = false;
    /**
     * Handlers, listeners and the processor are all registered on this object. After
     * setDispatcher, earlier registrations stay with the old dispatcher.
     */
    private DataLoader<T> dispatcher;
    /**
     * Serialized whole as the JSON body. The token is stored under the key token, and a repeated
     * key replaces its earlier value.
     */
    private HashMap<String, Object> paramMap;
    private Headers.Builder headerBuilder;
    /**
     * Applied only together with a body. With no parameters at all, the request keeps OkHttp's
     * default GET.
     */
    private String method = "POST";
    /**
     * Copy-on-write, so notifyCancel iterates a snapshot, and adding a callback during that loop
     * does not throw.
     */
    protected CopyOnWriteArrayList<CancelCallback> cancelCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Monitor for effective and requesting. It is created last in the constructor.
     */
    private byte[] lock;

    /**
     * Each construction rebuilds the three static URLs from the current server settings. newResult
     * calls the abstract createResult before any subclass constructor body runs, so createResult
     * must not depend on subclass fields.
     */
    public RequestBase() {
        CONTACT_BASE_URL = baseUrl() + "/contact%s";
        NAME_SEARCH_URL = namesearchBaseUrl() + "%s";
        ACCOUNT_BASE_URL = (baseUrl() + "/account%s");
        result = newResult();
        dispatcher = new DataLoader<>(3, this);
        if (SessionHolder.isLoggedIn()) {
            userId = SessionHolder.getState().getSession().userid;
        }
        lock = new byte[0];
    }

    private static String baseUrl() {
        return CompanySettingsUtils.getInstance().getLoginServerUrl();
    }

    /**
     * 获取主线程Handler
     */
    public static synchronized Handler getMainHandler() {
        // Static and synchronized, so concurrent first calls still create only one Handler.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public static Gson getGson() {
        return GsonUtil.getPlainGson();
    }

    public static void clearMainHandler() {
        if (mainHandler != null) {
            // Drops every queued post, including ResultPoster runs not yet executed, so those
            // results are never delivered. The next getMainHandler call creates a fresh Handler.
            mainHandler.removeCallbacksAndMessages(null);
        }
        mainHandler = null;
    }

    protected static boolean isTrueValue(String num) {
        // Only the exact string 1 is true; null, 0 and true all give false.
        return "1".equals(num);
    }

    private static String namesearchBaseUrl() {
        return CompanySettingsUtils.getInstance().getPortalServerUrl() + "/namesearch/api";
    }

    public Cursor query(Context context, Uri uri, String[] projection,
                         String where, String[] args, String orderBy) {
        // Runs on the caller's thread. The caller must close the cursor and handle null, which
        // ContentResolver.query may return.
        return context.getContentResolver().query(uri, projection, where, args, orderBy);
    }

    public abstract ModuleType getModuleType();

    /**
     * 执行各类Request前的准备工作
     */
    public void prepare(Context context) {
    }

    public void dispatchResult(T result) {
        // An ineffective request drops the result entirely, and ResultPoster checks again at
        // delivery time.
        if (effective) {
            // Copies only the state into the shared result, not the data.
            this.result.setState(result.getState());

            if (!ResultBase2.ResultType.isNormal(result.getResultType())) {
                setRequesting(false);
            }

            // With main-thread delivery the result is handled later through the Handler. Otherwise
            // the dispatcher handles it on the calling thread before this method returns.
            if (callbackInMainThread) {
                getMainHandler().post(new ResultPoster<>(result));
            } else {
                dispatcher.handleResult(result);
            }
        }
    }

    /**
     * OkHttp counts only codes 200 to 299 as successful, so a 304 and a 404 both become
     * SERVICE_ERROR.
     */
    private State resolveState(Response response) {
        // A null response comes from execute throwing and is reported as TIME_OUT. A response
        // whose isSuccessful() is false becomes SERVICE_ERROR.
        if (response == null) {
            return State.TIME_OUT;
        } else if (!response.isSuccessful()) {
            return State.SERVICE_ERROR;
        } else {
            return State.OK;
        }
    }

    private void executeRequest(Context context, final T result) {
        if (needLocalBeforeNet) {
            // Runs before the login check, so it happens even when nobody is signed in.
            onBeforeLoad(context);
        }

        // Without a session nothing is sent and the state becomes INVALID_TOKEN; onFailure is not
        // called.
        if (SessionHolder.isLoggedIn()) {
            if (!tokenDisabled) {
                // Added on every load, so the map holds the current token even if the session
                // changed since the last load.
                addStringParam("token", SessionHolder.getState().getSession().token);
            }

            // Checked after the token is added, and returns without calling onFailure.
            if (url == null) {
                Log.e(getClass().getSimpleName(), "Notice:Url is NULL");
                // 很明显URL错误，直接返回就行。
                result.setState(State.ILLEGAL_ARGUMENT);
                return;
            }

            String jsonStr = null;
            if (paramMap != null) {
                jsonStr = getGson().toJson(paramMap);
            }

            Request.Builder reqBuilder = new Request.Builder();
            // OkHttp throws IllegalArgumentException for a URL it cannot parse. Nothing here
            // catches it, so it reaches the caller of loadData.
            reqBuilder = reqBuilder.url(url);
            if (headerBuilder != null) {
                // headers() replaces all headers on the builder with the ones collected by
                // addHeader.
                reqBuilder.headers(headerBuilder.build());
            }

            if (jsonStr != null) {
                RequestBody body;
                body = RequestBody.create(JSON_MEDIA_TYPE, jsonStr);

                if (body != null) {
                    reqBuilder = reqBuilder.method(method, body);
                }
            }

            Request request = reqBuilder.build();

            if (result == null) {
                // An Error passes through every catch (Exception) in this class.
                throw new Error("Create result is NULL!");
            }

            Response response = null;

            try {
                // Runs synchronously, so loadData blocks its thread for the whole exchange. Any
                // exception, such as an unknown host, leaves response null, and the finally block
                // records it as TIME_OUT.
                response = execute(request);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                result.setState(resolveState(response));
            }

            if (result.getState() == State.OK) {
                try {
                    // onResponse may change the state further, for example through parseResponse.
                    // An exception it throws becomes DATA_ERROR, and the response is closed
                    // afterwards either way.
                    onResponse(response, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // parse json data error.
                    result.setState(State.DATA_ERROR);
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            } else {
                // Reached either with SERVICE_ERROR and a live response, or with TIME_OUT and a
                // null response.
                onFailure(response, result);
            }
        } else {
            result.setState(State.INVALID_TOKEN);
        }

    }

    protected Response execute(Request request) throws IOException {
        // Overridable, so a subclass can route the call through another client.
        return HttpClients.execute(request);
    }

    /**
     * Called only after a 2xx status. The response is closed right after this returns, so the body
     * must be consumed inside.
     */
    protected abstract void onResponse(Response response, T result);

    protected void onFailure(Response response, T result) {
    }

    protected JsonObject parseJson(Response response, T result) {
        return parseResponse(response, result, false);
    }

    /**
     * This returns the body as a JsonObject, or null when the response is null, errorCode is
     * non-zero, or parsing fails. With bson set, the body is read via body().charStream() and is not logged.
     */
    protected JsonObject parseResponse(Response response, T result, boolean bson) {
        if (response == null) {
            return null;
        }

        JsonObject object = null;

        try {
            JsonParser parser = new JsonParser();
            JsonElement root;
            if (bson) {
                // charStream decodes with the charset from the body's Content-Type, or UTF-8 if
                // none is given.
                root = parser.parse(response.body().charStream());
            } else {
                // string() reads and consumes the body, so the body cannot be read a second time.
                String s = response.body().string();
                LogHelper.logDebug(FliedDef.NETWORK, "result:" + s);
                root = parser.parse(s);
            }
            // A body that is an array or a primitive throws here; it ends as DATA_ERROR and null
            // is returned.
            object = root.getAsJsonObject();

            if (object.has("errorCode")) {
                int errorCode = object.get("errorCode").getAsJsonPrimitive()
                        .getAsInt();

                if (errorCode != 0) {
                    // Example: errorCode -4002 sets TARGET_USER_INVISIBLE and calls retry(1),
                    // while an unlisted code such as -9 sets UNKNOWN_THROWABLE with no retry. The
                    // four token codes -1000, -1006, -1001 and -1007 go through onErrorCode so a
                    // subclass can change how they are handled. Besides those, only -11, -4002 and
                    // -4003 request a retry.
                    switch (errorCode) {
                        case -1000:
                            result.setState(State.INVALID_TOKEN);
                            onErrorCode(errorCode);
                            break;
                        case -1006:
                            result.setState(State.ERASED_TOKEN);
                            onErrorCode(errorCode);
                            break;
                        case -1001:
                            result.setState(State.TOKEN_EXPIRED);
                            onErrorCode(errorCode);
                            break;
                        case -11:
                            result.setState(State.EMPTY_RESULT_DATA_ACCESS_EXCEPTION);
                            retry(1);
                            break;
                        case -1007:
                            result.setState(State.TOKEN_LOGOUT);
                            onErrorCode(errorCode);
                            break;
                        case -1008:
                            result.setState(State.DEVICE_IN_BLACKLIST);
                            break;
                        case -1005:
                            result.setState(State.THIRD_PART_ERROR);
                            break;
                        case -5:
                            result.setState(State.ILLEGAL_ARGUMENT);
                            break;
                        case -7:
                            result.setState(State.UNKNOWN_THROWABLE);
                            break;
                        case -1002:
                            result.setState(State.USER_NOT_EXIST);
                            break;
                        case -3001:
                            result.setState(State.CONTACT_NOT_FOUND);
                            break;
                        case -4001:
                            result.setState(State.DEPARTMENT_NOT_FOUND);
                            break;
                        case -3002:
                            result.setState(State.USER_ALREADY_EXIST);
                            break;
                        case -4002:
                            result.setState(State.TARGET_USER_INVISIBLE);
                            retry(1);
                            break;
                        case -4003:
                            result.setState(State.TARGET_DEPARTMENT_INVISIBLE);
                            retry(1);
                            break;
                        case -8001:
                            result.setState(State.NOTIFICATION_IM_ERROR);
                            break;
                        case -11002:
                            result.setState(State.USER_INVISIBLE_SUBSCRIBE);
                            break;
                        default:
                            result.setState(State.UNKNOWN_THROWABLE);
                    }

                    // If errorMessage is absent, get returns null and the message is logged as
                    // "null", keeping the mapped state.
                    String errorMsg = String.valueOf(object.get("errorMessage"));
                    // String.valueOf uses the element's JSON form, so a text message keeps its
                    // surrounding double quotes in the log.
                    StringBuilder logBuilder = new StringBuilder();
                    logBuilder.append(" \n Request Error: ");
                    logBuilder.append("User: ").append(userId).append(", ");
                    logBuilder.append("URL: ").append(url).append(", \n ");
                    logBuilder.append("ErrorCode: ").append(errorCode).append(", ");
                    logBuilder.append("ErrorType:").append(result.getState()).append(", \n ");
                    logBuilder.append("ErrorMessage: ").append(errorMsg).append(" \n");

                    Log.e(getClass().getSimpleName(), logBuilder.toString());
                    // The same text goes to both Logcat and TimeLogThread.
                    TimeLogThread.getInstance().log(logBuilder.toString());
                    // Any non-zero code yields null, and the reason stays in the result state.
                    object = null;
                }
            }
        } catch (Exception e) {
            // Covers both parse errors and an IOException while reading the body, so a connection
            // lost mid-read also ends as DATA_ERROR.
            e.printStackTrace();
            result.setState(IResponseCtrl.State.DATA_ERROR);
        }

        return object;
    }

    protected void onErrorCode(int code) {
        // By default each token-related code asks for one attempt, the same as -11.
        retry(1);
    }

    public void addHandler(IResponseCtrl.ResponseHandler handler) {
        dispatcher.addErrorHandler(handler);
    }

    public void addHandlerWithFlag(IResponseCtrl.ResponseHandler handler, boolean callback) {
        dispatcher.addErrorHandler(handler, callback);
    }

    public void addCancelCallback(RequestBase.CancelCallback callback) {
        // A null callback is ignored, and a callback equal to one already present is not added
        // twice.
        if (callback != null) {
            if (!cancelCallbacks.contains(callback)) {
                cancelCallbacks.add(callback);
            }
        }
    }

    public void addResultCallback(ResultCallback<T> callback) {
        dispatcher.addDataListener(callback);
    }

    public void addResultCallbackWithFlag(ResultCallback<T> callback, boolean ahead) {
        dispatcher.addDataListener(callback, ahead);
    }

    public void addProcessor(IResponseCtrl.ResponseProcessor<T> processor) {
        // The processor is handed to the dispatcher as its retry strategy.
        dispatcher.setRetryStrategy(processor);
    }

    public void setDispatcher(DataLoader<T> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public boolean shouldCache() {
        return false;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        // Must be set before loadData, or the load ends with ILLEGAL_ARGUMENT.
        this.url = url;
    }

    protected abstract boolean loadLocal(Context context, T result);

    public RequestBase addHeader(String key, String value) {
        if (headerBuilder == null) {
            headerBuilder = new Headers.Builder();
        }

        // Headers.Builder.add appends, so adding the same name twice sends two header lines.
        headerBuilder.add(key, value);
        return this;
    }

    /**
     * Shares the map with addStringParam. A value put under the key token is replaced at load time
     * whenever a session exists and the token is not disabled.
     */
    public RequestBase addParam(String key, Object value) {
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }

        paramMap.put(key, value);
        return this;
    }

    public RequestBase addStringParam(String key, String value) {
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }

        paramMap.put(key, value);
        return this;
    }

    public void retry(int times) {
        // Only sets the dispatcher's attempt limit; nothing is sent from here.
        dispatcher.setMaxAttempts(times);
    }

    protected abstract void requestNetwork(Context context, T result);

    public void removeResultCallback(ResultCallback<T> callback) {
        dispatcher.removeDataListener(callback);
    }

    public void setRequestType(int requestType) {
        // Bits outside flagMask, which is 11, are dropped. For example, 6 becomes 2, leaving only
        // FLAG_SECOND.
        this.requestType = requestType & RequestFlags.flagMask;
    }

    public void setEffective(boolean effective) {
        // notifyCancel runs while lock is held, on the caller's thread. Other threads calling
        // isEffective or setRequesting wait until every cancel callback returns.
        synchronized(lock) {
            this.effective = effective;
            if (!effective) {
                notifyCancel();
            }
        }

    }

    protected abstract T createResult();

    public T loadData(Context context) {
        // When the request is ineffective, this returns the shared result without a reset or a
        // network call.
        T data = this.result;
        if (effective) {
            data.reset();
            executeRequest(context, data);
        }
        return data;
    }

    public void setCallbackInMainThread(boolean isMainThread) {
        this.callbackInMainThread = isMainThread;
    }

    public T loadCachedData(Context context) {
        T data = this.result;
        if (effective) {
            data.reset();
            // Example: a request built while user A was signed in and run after user B signs in
            // gets DATA_ERROR, and requestNetwork is skipped.
            if (userId != null) {
                String current = SessionHolder.getUserId();
                if (current != null && userId.equals(current)) {
                    requestNetwork(context, data);
                } else {
                    data.setState(State.DATA_ERROR);
                }
            } else {
                data.setState(State.DATA_ERROR);
            }

            // Unless FLAG_FIRST is set, the caller gets a duplicate, so later resets of the shared
            // result do not change it.
            if (!RequestFlags.isFirstSet(requestType)) {
                data = (T) data.duplicate();
            }
        }

        return data;
    }

    public HashMap<String, Object> getParamMap() {
        return paramMap;
    }

    protected void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public T newResult() {
        T data = createResult();
        // Links the result back to this request.
        data.setRequest(this);
        return data;
    }

    public void onBeforeLoad(Context context) {
    }

    public void setPreviewLocal(boolean previewLocal) {
        this.previewLocal = previewLocal;
    }

    /**
     * 是否等待保存到本地
     */
    public void setWaitingSave(boolean waitingSave) {
        this.waitingSaveToLocal = waitingSave;
    }

    boolean isFromCache() {
        return fromCache;
    }

    void setRequesting(boolean requesting) {
        synchronized(lock) {
            this.requesting = requesting;
        }

    }

    /**
     *  如果本地数据可预览
     */
    public boolean isPreviewLocal() {
        return previewLocal;
    }

    public void disableToken() {
        this.tokenDisabled = true;
    }

    public boolean isBusy() {
        return dispatcher.getFinished();
    }

    public void cancel() {
        // Only removes data listeners. effective stays true and no cancel callback fires, unlike
        // setEffective(false).
        dispatcher.clearDataListeners();
    }

    public void notifyCancel() {
        if (cancelCallbacks.size() != 0) {
            for (RequestBase.CancelCallback callback : cancelCallbacks) {
                // Callbacks run in registration order.
                callback.onCancel();
            }
        }
    }

    public DataLoader<T> getDispatcher() {
        return dispatcher;
    }

    public boolean isEffective() {
        synchronized(lock) {
            return effective;
        }
    }

    public boolean isWaitingSave() {
        return waitingSaveToLocal;
    }

    /**
     * 获取当前Request的结果数据，请不要轻易修改
     */
    public T getResultValue() {
        return result;
    }

    /**
     *  获取当前标记
     */
    public Object getTagValue() {
        return tag;
    }

    public synchronized boolean isRequesting() {
        // Takes both the instance monitor and lock. Only lock is shared with setRequesting and
        // setEffective, so lock is what orders this read with their writes.
        synchronized(lock) {
            return requesting;
        }
    }

    /**
     * 重置当前的Request
     */
    public void reset() {
        // Re-enables the request without taking lock or firing cancel callbacks, and requesting
        // keeps its value.
        result.reset();
        effective = true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RequestBase{");
        sb.append("mResult=").append(result);
        sb.append(", mNetworkUrl='").append(url).append('\'');
        sb.append(", isPreviewLocalData=").append(previewLocal);
        sb.append(", isNeedLocalDataBeforeNetRequest=").append(needLocalBeforeNet);
        sb.append(", isRequesting=").append(requesting);
        sb.append(", isEffectiveRequest=").append(effective);
        sb.append(", mTag=").append(tag);
        sb.append(", isWaitingSaveToLocal=").append(waitingSaveToLocal);
        sb.append(", isCallbackInMainThread=").append(callbackInMainThread);
        sb.append(", mParamMap=").append(paramMap);
        sb.append(", mRequestType=").append(requestType);
        sb.append(", mRequestCancelCallbacks=").append(cancelCallbacks);
        sb.append(", mTokenDisabled=").append(tokenDisabled);
        sb.append('}');
        return sb.toString();
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * Posted to the main Handler. isEffective is read again when it runs, so a request made
     * ineffective after posting delivers nothing.
     */
    private class ResultPoster<D extends T> implements Runnable {
        private D result;

        public ResultPoster(D t) {
            result = t;
        }

        @Override
        public void run() {
            if (isEffective()) {
                dispatcher.handleResult(result);
            }
        }

    }

    public static class RequestFlags {

        private static int counter = 0;
        /**
         * Initializers run in textual order, so FLAG_FIRST is 1 and FLAG_SECOND is 2.
         */
        public static final int FLAG_FIRST = 1 << (counter++);
        public static final int FLAG_SECOND = 1 << (counter++);
        /**
         * Pre-increment moves counter from 2 to 3 before the shift, so FLAG_THIRD is 8 and the
         * value 4 matches no flag.
         */
        public static final int FLAG_THIRD = 1 << (++counter);

        /**
         * 1 | 2 | 8 gives 11.
         */
        private static final int flagMask = FLAG_FIRST | FLAG_SECOND | FLAG_THIRD;

        public static boolean isSecondSet(int requestType) {
            // Example: a requestType of 3 has FLAG_SECOND set, while 8 does not.
            return (requestType & flagMask & FLAG_SECOND) != 0;
        }

        public static boolean isFirstSet(int requestType) {
            return (requestType & flagMask & FLAG_FIRST) != 0;
        }

        public static boolean isThirdSet(int requestType) {
            return (requestType & flagMask & FLAG_THIRD) != 0;
        }
    }

    public interface CancelCallback {
        /**
         * Called from notifyCancel when setEffective(false) is applied.
         */
        void onCancel();
    }

    /**
     * 请求数据的来源，IM，通讯录等
     */
    public enum ModuleType {
        /**
         * Returned by each subclass through the abstract getModuleType.
         */
        DEFAULT, CONTACT, IM_CHAT, IM_AUDIO_VIDEO
    }

}
