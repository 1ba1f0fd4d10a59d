/*
 * Schedules data requests across a fixed number of worker threads that share one blocking deque.
 * Requests that are MultiRequestLoader instances run on a cached thread pool instead, and are
 * tracked in a separate list until they finish. Each path registers the request as active, runs
 * processRequest, then clears its requesting flag and unregisters it. processRequest reads the
 * cloud and local switches and connectivity, then follows one of three flag-selected strategies
 * mixing cache reads, network loads and local saves. Cancelling marks matching requests
 * ineffective rather than removing them, and processRequest rechecks that mark between steps.
 */
package cn.norvavio.work.base.contacts.dataloader;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.NetworkUtils;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class RequestLoader2 {

    private final static String TAG = RequestLoader2.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RequestLoader2 instance = null;
    /**
     * Stays null until findRequest or addRequest first calls startThreads, which also starts the
     * workers.
     */
    LinkedBlockingDeque<RequestBase<? extends ResultBase2>> requestQueue = null;

    private final static int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Example: with 4 processors the default worker count is 5, and the cap set by maxPoolSize is
     * 9.
     */
    private final static int corePoolSize = cpuCount + 1;
    private final static int maxPoolSize = cpuCount * 2 + 1;

    private Context context = null;
    private RequestThread[] requestThreads = null;

    /**
     * Doubles as the default tag given to requests that arrive without one, so cancelAll can
     * target exactly those requests.
     */
    private Object lock = new Object();
    private ExecutorService executor;
    /**
     * Holds MultiRequestLoader requests from submission until their RequestTask finishes; every
     * access locks the list itself.
     */
    private LinkedList<RequestBase> contactQueue;
    /**
     * Requests currently being processed; changed only through the synchronized addActive and
     * removeActive, so it is guarded by this loader's monitor.
     */
    private LinkedList<RequestBase> activeRequests;
    private ImageLoader imageLoader;

    private RequestLoader2(Context context, int numRequestThreads) {

        this.context = context;
        // A non-positive count falls back to corePoolSize, and any count is capped at maxPoolSize;
        // with 8 processors, asking for 20 gives 17. Threads are only allocated here and are
        // started later by startThreads.
        if (numRequestThreads <= 0) {
            numRequestThreads = corePoolSize;
        }
        numRequestThreads = Math.min(numRequestThreads, maxPoolSize);
        requestThreads = new RequestThread[numRequestThreads];
        imageLoader = new ImageLoader();
        executor = Executors.newCachedThreadPool();
        contactQueue = new LinkedList<>();
        activeRequests = new LinkedList<>();
    }

    public static RequestLoader2 getInstance() {

        if (instance == null) {
            // Builds the loader from the application context with the default worker count.
            createInstance(BaseApplication.getInstance(), corePoolSize);
        }
        return instance;
    }

    private static void createInstance(Context context, int numRequestThreads) {

        if (instance == null) {
            instance = new RequestLoader2(context, numRequestThreads);
        }
    }

    private void startThreads() {

        // All workers block on this one deque, so a queued request goes to whichever worker takes
        // it first.
        requestQueue = new LinkedBlockingDeque<RequestBase<? extends ResultBase2>>();
        for (int i = 0, len = requestThreads.length; i < len; i++) {
            RequestThread thread = new RequestThread(context, requestQueue);
            thread.setName("Request Thread " + i);
            requestThreads[i] = thread;
            thread.start();
        }
    }

    public synchronized RequestBase findRequest(Object tag) {
        // Starts the workers lazily, as addRequest does.
        if (requestQueue == null) {
            startThreads();
        }

        // Searches running requests first, then pending ones, then pool-run ones. Tags are
        // compared by identity, not equals, and the first hit is returned, or null if none
        // matches.
        for (RequestBase request : activeRequests) {
            if (request.getTagValue() == tag) {
                return request;
            }
        }
        synchronized (requestQueue) {
            for (RequestBase request : requestQueue) {
                if (request.getTagValue() == tag) {
                    return request;
                }
            }
        }
        synchronized (contactQueue) {
            for (RequestBase request : contactQueue) {
                if (request.getTagValue() == tag) {
                    return request;
                }
            }
        }
        return null;
    }

    public void filterRequests(RequestFilter filter) {

        // active requests
        if (activeRequests != null && activeRequests.size() > 0) {
            synchronized (this) {
                for (RequestBase activeRequest : activeRequests) {
                    if (filter.matches(activeRequest)) {
                        activeRequest.setEffective(false);
                    }
                }
            }
        }

        // filter contact queue requests
        if (contactQueue != null && contactQueue.size() > 0) {
            synchronized (contactQueue) {
                for (RequestBase request : contactQueue) {
                    if (filter.matches(request)) {
                        request.setEffective(false);
                    }
                }
            }
        }

        // filter pending requests
        if (requestQueue != null && requestQueue.size() > 0) {
            synchronized (requestQueue) {
                for (RequestBase<? extends ResultBase2> request : requestQueue) {
                    if (filter.matches(request)) {
                        request.setEffective(false);
                    }
                }
            }
        }
    }

    public boolean addRequest(RequestBase<? extends ResultBase2> request) {

        if (requestQueue == null) {
            startThreads();
        }

        // A request already marked requesting is rejected, so adding the same request twice before
        // it finishes returns false the second time.
        if (request == null || !request.isEffective() || request.isRequesting()) {
            Log.w(TAG, TAG + " AddRequest " + request
                    + " failure\n, three kinds of situations: 1、The request is NULL; 2、The request is not effective; 3、The request had been put in the Queue");
            return false;
        }

        try {
            if (request.getTagValue() == null) {
                request.setTag(lock);// 如果是空的，则填上默认的tag；
            }
            // Set before queuing so that the duplicate check above applies immediately; the worker
            // or task clears it when done.
            request.setRequesting(true);
            if (request instanceof MultiRequestLoader) {
                // The add and the submit happen under the same lock that RequestTask takes to
                // remove the entry, so the entry always exists before the task can remove it.
                synchronized (contactQueue) {
                    contactQueue.add(request);
                    executor.submit(new RequestTask(request));
                }
            } else {
                // An IllegalStateException from either queue makes the method return false, but
                // the requesting flag stays set.
                requestQueue.add(request);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void cancelAll() {

        // Only reaches requests that carried no tag when added, since only they received the
        // default tag.
        cancelByTag(lock);
    }

    public synchronized void addActive(RequestBase request) {

        if (request != null) {
            activeRequests.add(request);
        }
    }

    public void cancelByTag(final Object tag) {

        filterRequests(new RequestFilter() {
            @Override
            public boolean matches(RequestBase<?> req) {
                Object tagValue = req.getTagValue();
                // A request with a tag matches by equals; a request with a null tag matches only a
                // null argument.
                return tagValue != null ? req.getTagValue().equals(tag) : tagValue == tag;
            }
        });
        // Also passes the same tag to DataLoader.cancelRetry, beyond the queued requests.
        DataLoader.cancelRetry(tag);
    }

    /**
     * 获取默认的请求tag
     */
    public Object getTag() {

        // The same object addRequest and execute assign to untagged requests, so callers can pass
        // it to cancelByTag.
        return lock;
    }

    /**
     * 删除已执行完成的请求
     */
    public synchronized void removeActive(RequestBase request) {

        if (request != null) {
            activeRequests.remove(request);
        }
    }

    /**
     * 同步执行请求
     */
    public <T extends ResultBase2> T execute(RequestBase<T> request) {

        // Runs the request on the calling thread, bypassing both queues, and returns whatever
        // result the request holds afterwards, or null for a null request.
        if (request == null) {
            return null;
        }
        // Before running, calls cancel on the request, turns off main-thread callbacks and local
        // preview, and calls retry with 3, so results arrive on this thread.
        request.cancel();
        request.setCallbackInMainThread(false);
        request.setPreviewLocal(false);
        request.retry(3);
        if (request.getTagValue() == null) {
            request.setTag(lock);
        }
        try {
            // Registered as active so findRequest and filterRequests can reach it while it runs.
            getInstance().addActive(request);
            RequestThread.processRequest(context, request);
        } catch (Exception e) {
            // Exceptions are only printed, so a failed run still returns getResultValue, which may
            // hold no result.
            e.printStackTrace();
        } finally {
            // Runs even when processRequest throws, so the request can be added again and leaves
            // the active list.
            request.setRequesting(false);
            getInstance().removeActive(request);
        }
        return request.getResultValue();
    }

    public ImageLoader getImageLoader() {

        return imageLoader;
    }

    private static class RequestThread extends Thread {

        /**
         * Checked once at the start of run and after each interrupt; an interrupt while it is
         * false just resumes waiting.
         */
        boolean stopped = false;
        LinkedBlockingDeque<RequestBase<? extends ResultBase2>> queue = null;
        Context context;

        public RequestThread(Context context,
                             LinkedBlockingDeque<RequestBase<? extends ResultBase2>> queue) {

            this.context = context;
            this.queue = queue;
        }

        @Override
        public void run() {

            if (stopped || queue == null) {
                return;
            }
            while (true) {
                RequestBase request = null;
                try {
                    // Blocks until a request is queued.
                    request = queue.take();
                    // Marked active before processing so that cancelling by tag can flag it while
                    // it runs.
                    getInstance().addActive(request);
                    processRequest(context, request);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    if (stopped) {
                        break;
                    } else {
                        continue;
                    }
                } catch (RuntimeException ex) {
                    // A runtime failure is printed and the loop goes on, so one bad request does
                    // not end the worker.
                    ex.printStackTrace();
                } finally {
                    if (request != null) {
                        // Clears the flag and active entry even after an exception, so the request
                        // can be queued again.
                        request.setRequesting(false);
                        getInstance().removeActive(request);
                    }
                }
            }
        }

        /**
         * Shared by the workers, RequestTask and execute; it blocks the calling thread for any
         * cache or network work.
         */
        public static void processRequest(Context context, RequestBase request) {

            if (!request.isEffective()) {
                 request.setRequesting(false);
                return;
            }

            boolean enableCloud = ServerConfig.isCloudEnabled();
            boolean enableLocal = ServerConfig.isLocalEnabled();
            boolean connected = NetworkUtils.isConnected(context);

            // 预处理
            if (enableCloud && request.shouldCache()) {
                // Preparation happens only when cloud is enabled and the request caches. The check
                // that follows catches a cancel made during it.
                request.prepare(context);
            }
            if (!request.isEffective()) {
                request.setRequesting(false);
                return;
            }

            ResultBase2 result = null;

            // The flags are tested in this order, so if several are set only the first branch
            // runs; with none set nothing is dispatched.
            int requestType = request.getRequestType();
            boolean isNetFirst = RequestBase.RequestFlags.isFirstSet(requestType);
            boolean isLocalFirst = RequestBase.RequestFlags.isSecondSet(requestType);
            boolean isCacheOnly = RequestBase.RequestFlags.isThirdSet(requestType);

            // 只读取缓存
            if (isNetFirst) {
                // This branch reads only the cache and never the network. A missing result becomes
                // DATA_ERROR, or DB_CACHE_READ_ERROR when cloud is disabled, and is dispatched as
                // FLAG_GROUP.
                if (enableCloud) {
                    try {
                        result = request.loadCachedData(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (request.isEffective()) {
                    if (null == result) {
                        IResponseCtrl.State state = IResponseCtrl.State.DATA_ERROR;
                        if (!enableCloud) {
                            state = IResponseCtrl.State.DB_CACHE_READ_ERROR;
                        }
                        result = request.newResult().setState(state);
                    }
                    result.setResultType(ResultBase2.ResultType.FLAG_GROUP);
                    request.dispatchResult(result);
                }

            } else if (isLocalFirst) {
                // Optionally previews the cache first. If there is no cached data, an empty
                // newResult is dispatched as FLAG_NORMAL. A cancel found after the preview ends
                // processing.
                if (request.isEffective()) {
                    if (enableCloud && request.isPreviewLocal()) { // 先预览本地缓存
                        try {
                            result = request.loadCachedData(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (null == result) {
                                result = request.newResult();
                            }
                            if (request.isEffective()) {
                                result.setResultType(ResultBase2.ResultType.FLAG_NORMAL);
                                request.dispatchResult(result);
                            } else {
                                request.setRequesting(false);
                                return;
                            }
                        }
                    }
                }

                if (request.isEffective()) {
                    ResultBase2 netResult;
                    // Offline, no load is tried and a NETWORK_ERROR result stands in for the
                    // network response.
                    if (connected) {
                        netResult = request.loadData(context);
                    } else {
                        netResult = request.newResult().setState(IResponseCtrl.State.NETWORK_ERROR);
                    }
                    if (request.isEffective()) {
                        IResponseCtrl.State netState = netResult.getState();
                        if (netState == IResponseCtrl.State.OK) {

                            netResult.setResultType(ResultBase2.ResultType.FLAG_EXTRA);
                            // With isWaitingSave, the data is saved locally before dispatching,
                            // and the dispatch is skipped if the request was cancelled meanwhile.
                            // Otherwise it is dispatched first and saved after. Both orders save
                            // only when local storage is enabled and the result has data.
                            if (request.isWaitingSave()) {
                                if (enableLocal && netResult.hasData()) {
                                    request.loadLocal(context, netResult);
                                }
                                if (request.isEffective()) {
                                    request.dispatchResult(netResult);
                                }
                            } else {
                                request.dispatchResult(netResult);
                                if (enableLocal && netResult.hasData()) {
                                    request.loadLocal(context, netResult);
                                }
                            }

                        } else {
                            // 预览的本地结果是否有数据
                            boolean hasData = result != null && result.hasData();
                            try {
                                // 网络错误时加载缓存，并带上网络状态
                                if (enableCloud) {
                                    result = hasData ? result.duplicate() : request
                                            .loadCachedData(context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (request.isEffective()) {
                                    // Example: cloud enabled, no preview data and an empty cache
                                    // read gives DATA_ERROR here. In this branch netState is never
                                    // OK, so the network state then replaces it; offline it
                                    // becomes NETWORK_ERROR, dispatched as FLAG_GROUP.
                                    if (result == null) {
                                        IResponseCtrl.State readState = IResponseCtrl.State.OK;
                                        if (!enableCloud) {
                                            readState = IResponseCtrl.State.DB_CACHE_READ_ERROR;
                                        } else if (!hasData) {
                                            readState = IResponseCtrl.State.DATA_ERROR;
                                        }
                                        result = request.newResult().setState(readState);
                                    }
                                    result.setResultType(ResultBase2.ResultType.FLAG_GROUP);
                                    if (netState != IResponseCtrl.State.OK) {
                                        result.setState(netState);
                                    }
                                    request.dispatchResult(result);
                                } else {
                                    request.setRequesting(false);
                                    return;
                                }
                            }
                        }
                    }
                }

            } else if (isCacheOnly && request.isEffective()) {
                // 先取缓存，没有数据再联网
                if (enableCloud) {
                    try {
                        // A cache read that throws or returns null leaves an empty newResult,
                        // which fails the hasData test below.
                        result = request.loadCachedData(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (null == result) {
                            result = request.newResult();
                        }
                    }
                }
                // A cached result is used only if it is OK and has data. The early return skips
                // the final setRequesting(false); the callers' finally blocks clear it.
                if (result != null && result.isOk() && result.hasData()) {
                    result.setResultType(ResultBase2.ResultType.FLAG_GROUP);
                    request.dispatchResult(result);
                    return;
                }

                if (request.isEffective()) {
                    // 再尝试联网
                    if (connected) {
                        result = request.loadData(context);
                    } else {
                        result = request.newResult().setState(IResponseCtrl.State.NETWORK_ERROR);
                    }

                    if (request.isEffective()) {
                        IResponseCtrl.State state = result.getState();
                        // Only an OK result with data is saved locally, following the same
                        // isWaitingSave order as the local-first branch. Errors or empty results
                        // are dispatched unchanged, without a result type.
                        if (state == IResponseCtrl.State.OK && result.hasData()) {
                            result.setResultType(ResultBase2.ResultType.FLAG_EXTRA);
                            if (request.isWaitingSave()) {
                                if (enableLocal) {
                                    request.loadLocal(context, result);
                                }
                                if (request.isEffective()) {
                                    request.dispatchResult(result);
                                }
                            } else {
                                request.dispatchResult(result);
                                if (enableLocal) {
                                    request.loadLocal(context, result);
                                }
                            }
                        } else {
                            request.dispatchResult(result);
                        }
                    }
                }
            }
            // Reached when processing completes without an early return.
            request.setRequesting(false);
        }
    }

    private class RequestTask implements Runnable {

        /**
         * Set once by the constructor; run processes this request and then removes it from
         * contactQueue and the active list.
         */
        RequestBase request;

        public RequestTask(RequestBase request) {

            this.request = request;
        }

        @Override
        public void run() {

            try {
                // Pool threads are reused, so the thread is renamed to the request class name plus
                // its tag each time a task starts.
                Thread.currentThread().setName(
                        request.getClass().getSimpleName() + request.getTagValue());
                getInstance().addActive(request);
                RequestThread.processRequest(context, request);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                request.setRequesting(false);
                synchronized (contactQueue) {
                    // Locks contactQueue as addRequest does, then drops the finished request so
                    // findRequest and filterRequests stop seeing it.
                    contactQueue.remove(request);
                }
                getInstance().removeActive(request);
            }
        }
    }

    /**
     * Wraps Picasso with a default tag that load, cancelTagged, pauseTagged and resumeTagged share.
     */
    public static class ImageLoader {

        /**
         * Only loads that carry this object are affected by cancelTagged, pauseTagged and
         * resumeTagged.
         */
        private Object tag = new Object();// 默认的tag,如果not given

        private Picasso getPicasso() {

            return Picasso.with(BaseApplication.getInstance());
        }

        public void cancelTagged() {

            getPicasso().cancelTag(tag);
        }

        public void cancelForView(ImageView imageView) {

            if (imageView != null) {
                getPicasso().cancelRequest(imageView);
            }
        }

        public void load(String url, String blurUrl, ImageView imageView, int loadingResource) {

            // Passes the default tag and no callback, so these loads are the ones the tag-based
            // methods control.
            loadImage(url, blurUrl, imageView, loadingResource, tag, null);
        }

        public void loadImage(String resKeyUrl, String blurUrl, ImageView imageView,
                              int loadingResource, Object tag, com.squareup.picasso.Callback callback) {

            // A null or empty key first cancels any pending load for the view, then hands Picasso
            // a load with the placeholder, tag and callback.
            if (TextUtils.isEmpty(resKeyUrl)) {
                cancelForView(imageView);
                Uri nullUri = Uri.parse("");
                getPicasso().load(nullUri).placeholder(loadingResource).fit().tag(tag)
                        .into(imageView, callback);

            } else if (AvatarUtils.isAvatarKey(resKeyUrl)) {
                // An avatar key never goes through Picasso: the background, if there is one, is
                // tinted with the key's color in DARKEN mode, and a local drawable is set. The
                // callback is not called, and imageView must not be null.
                if (imageView.getBackground() != null) {
                    imageView.getBackground()
                            .setColorFilter(AvatarUtils.getAvatarColorFromKey(resKeyUrl),
                                    PorterDuff.Mode.DARKEN);
                }
                imageView.setImageResource(AvatarUtils.getAvatarResId(
                        imageView.getContext(), AvatarUtils.parseAvatarIndex(resKeyUrl)));

            } else {
                // Any other key is parsed as a URI and loaded resized to fit the view, showing the
                // placeholder meanwhile.
                Uri resUri = Uri.parse(resKeyUrl);
                getPicasso().load(resUri).placeholder(loadingResource).fit().tag(tag)
                        .into(imageView, callback);
            }
        }


        public void pauseTagged() {

            // Loads given a different tag through loadImage are not paused here, nor resumed by
            // resumeTagged.
            getPicasso().pauseTag(tag);
        }

        public void resumeTagged() {

            getPicasso().resumeTag(tag);
        }
    }

    /**
     * Predicate passed to filterRequests; every request it matches is marked ineffective.
     */
    public interface RequestFilter {

        public boolean matches(RequestBase<?> request);
    }
}
