/*
 * Runs several child requests as one group request and hands out their combined results. Each
 * accepted child is tracked in up to two wait queues: collector holds children that have not
 * completed, and resultCollector holds preview-local children that have no result yet. A matching
 * flag map, guarded by flagsLock, makes sure each child leaves each queue at most once. prepare
 * starts the children either all at once or as a chain through SequentialRunner. Each child result
 * is appended to accumulated. dispatchGroup and the load methods call awaitEmpty on the matching
 * queue before they read accumulated. A retry rebuilds accumulated and re-queues the effective
 * children.
 */
package cn.norvavio.work.base.contacts.dataloader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import cn.norvavio.work.base.contacts.common.PendingQueue;
import cn.norvavio.work.base.contacts.dataloader.result.GroupResults;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2.ResultType;
import okhttp3.Response;

public class MultiRequestLoader extends RequestBase {

    /**
     * While true, loadResult and loadCachedResult wait on collector. It turns false when the first
     * preview-local child is queued, and back to true in the normal branch of dispatchGroup.
     */
    private boolean cacheEnabled = true;
    /**
     * Children not yet complete; created lazily by collect.
     */
    private PendingQueue collector;
    /**
     * Preview-local children still waiting for a result; creating it also marks this loader
     * preview-local.
     */
    private PendingQueue resultCollector;
    /** 子请求列表 */
    private ArrayList<RequestBase<? extends ResultBase2>> requests;
    /**
     * Each child has a done flag. It lets a child leave its queue only once, even when both a
     * result and a cancel arrive. The flags are guarded by flagsLock.
     */
    private HashMap<RequestBase, Boolean> collectedFlags;
    /**
     * Done flags for resultCollector, with the same once-only rule as collectedFlags.
     */
    private HashMap<RequestBase, Boolean> resultFlags;
    /**
     * Every child result in arrival order. Writers and readers synchronize on this object itself.
     * prepare replaces it on retry.
     */
    private GroupResults accumulated;
    /**
     * Chooses between concurrent start and the SequentialRunner chain, both in prepare and in
     * enqueue.
     */
    private boolean sequential = false;
    /**
     * Zero-length array used only as a monitor for the flag maps and queue removals.
     */
    private byte[] flagsLock;
    /**
     * Read only in SequentialRunner, when a child returns a failed non-normal result.
     */
    private boolean fallbackOnError;

    /**
     * addRequests runs last because collect and collectResult write into the maps and queues
     * created above.
     */
    public MultiRequestLoader(ArrayList<? extends RequestBase> children) {
        this.requests = new ArrayList<>();
        this.collectedFlags = new HashMap<>();
        this.resultFlags = new HashMap<>();
        this.accumulated = (GroupResults) newResult();
        this.fallbackOnError = false;
        this.flagsLock = new byte[0];
        addRequests(children);
    }

    public MultiRequestLoader() {
        this(null);
    }

    /**
     * A child is taken only if it is effective and tryAdd accepts it. Children that are not
     * effective are skipped entirely, so they never enter either queue.
     */
    private void addRequests(ArrayList<? extends RequestBase> children) {
        if (children != null) {
            int size = children.size();
            for (int i = 0; i < size; i++) {
                RequestBase request = children.get(i);
                if (request.isEffective() && tryAdd(request)) {
                    attachListener(request);
                    collect(request);
                    collectResult(request);
                }
            }
        }
    }

    /**
     * Adding resets the child's flag to false, so a child re-queued on retry can leave the queue
     * again. setFromCache(true) holds until onComplete sets it back to false.
     */
    private void collect(RequestBase request) {
        if (collector == null) {
            collector = new PendingQueue();
        }
        collector.add(request);
        this.collectedFlags.put(request, false);
        request.setFromCache(true);
    }

    private void collectResult(RequestBase request) {
        // Only children that are both preview-local and have the second request flag set wait in
        // resultCollector.
        if (request.isPreviewLocal() && RequestBase.RequestFlags.isSecondSet(request.getRequestType())) {
            if (this.resultCollector == null) {
                this.resultCollector = new PendingQueue();
                this.setPreviewLocal(true);
                this.cacheEnabled = false;
            }
            this.resultCollector.add(request);
            this.resultFlags.put(request, false);
        }
    }

    /**
     * Rejects null and any child already in the list, as judged by ArrayList.contains. An accepted
     * child gets its callbacks off the main thread and retry(1).
     */
    private boolean tryAdd(RequestBase request) {
        if (request == null || requests.contains(request)) {
            return false;
        }
        requests.add(request);
        request.setCallbackInMainThread(false);
        request.retry(1);
        return true;
    }

    private void attachListener(final RequestBase request) {
        if (request != null) {
            // A cancelled child counts as both having a result and being complete, so waits on
            // either queue are not held up by it.
            request.addCancelCallback(new RequestBase.CancelCallback() {
                @Override
                public void onCancel() {
                    // 被取消的请求同样视为已完成
                    onResultDone(request);
                    onComplete(request);
                }
            });
        }
    }

    /**
     * Only a child still flagged false is removed, so repeated calls from a result callback and a
     * cancel remove it once. Children never collected are ignored.
     */
    private void onComplete(RequestBase request) {
        synchronized (flagsLock) {
            if (this.collectedFlags.containsKey(request) && !this.collectedFlags.get(request)) {
                this.collectedFlags.put(request, true);
                request.setFromCache(false);
                if (this.collector != null) {
                    this.collector.remove(request);
                }
            }
        }
    }

    private void onResultDone(RequestBase request) {
        synchronized (flagsLock) {
            if (this.resultFlags.containsKey(request) && !this.resultFlags.get(request)) {
                this.resultFlags.put(request, true);
                if (this.resultCollector != null) {
                    this.resultCollector.remove(request);
                }
            }
        }
    }

    /**
     * Only children that are effective at retry time re-enter the queues, so later waits do not
     * include the others.
     */
    private void requeueEffectiveRequests() {
        if (requests != null) {
            int size = requests.size();
            for (int i = 0; i < size; i++) {
                RequestBase request = requests.get(i);
                if (request.isEffective()) {
                    collect(request);
                    collectResult(request);
                }
            }
        }
    }

    /**
     * Setting every flag to true makes later onComplete calls no-ops. Clearing the queue releases
     * anyone waiting on it.
     */
    private void markCollectedDone() {
        synchronized (flagsLock) {
            for (RequestBase request : this.collectedFlags.keySet()) {
                this.collectedFlags.put(request, true);
            }
            if (this.collector != null) {
                this.collector.clear();
            }
        }
    }

    private void markResultsDone() {
        synchronized (flagsLock) {
            for (RequestBase request : this.resultFlags.keySet()) {
                this.resultFlags.put(request, true);
            }
            if (this.resultCollector != null) {
                this.resultCollector.clear();
            }
        }
    }

    /**
     * Subclasses may return their own GroupResults; createResult delegates here.
     */
    protected GroupResults createGroupResults() {
        return new GroupResults();
    }

    public GroupResults loadResult(Context context) {
        // 需要时等待所有子请求完成
        if (cacheEnabled && collector != null) {
            this.collector.awaitEmpty();
        }
        return this.accumulated.duplicateGroup();
    }

    protected void requestNetworkGroup(Context context, GroupResults resultInfo) {

    }

    /**
     * Holds flagsLock for the whole add. The child starts here only if the group is already
     * requesting and is not sequential; otherwise it waits for prepare. A sequential chain reads
     * the shared requests list by index, so a child appended before the chain ends is still run.
     */
    public void enqueue(final RequestBase request) {
        synchronized (this.flagsLock) {
            if (this.tryAdd(request)) {
                this.attachListener(request);
                this.collect(request);
                this.collectResult(request);
                if (this.isRequesting() && !this.sequential) {
                    request.addResultCallback(new IResponseCtrl.ResultCallback<ResultBase2>() {
                        @Override
                        public void onResult(ResultBase2 result) {
                            synchronized (accumulated) {
                                accumulated.addResult(result);
                            }
                            // A normal result only releases the result queue. The child stays in
                            // collector until a non-normal result or a cancel arrives.
                            if (ResultType.isNormal(result.getResultType())) {
                                onResultDone(request);
                            } else {
                                onResultDone(request);
                                onComplete(request);
                            }
                        }
                    });
                    RequestLoader2.getInstance().addRequest(request);
                }
            }
        }
    }


    /**
     * A normal incoming result waits for all preview results and then sends only the normal
     * results gathered so far. Any other type waits for every child to complete and then sends
     * only the non-normal ones. For example, with accumulated holding normal A and non-normal B,
     * the first case sends [A] and the second sends [B]. Either way the group takes the incoming
     * result's type.
     */
    public void dispatchGroup(GroupResults result) {
        // 按结果类型汇总子请求的结果后再分发
        if (ResultType.isNormal(result.getResultType())){
            //如果有结果预览
            if (this.resultCollector != null){
                this.resultCollector.awaitEmpty();
                // 等待期间已失效则不再分发
                if (!this.effective){
                    return;
                }
            }
            this.cacheEnabled = true;
            GroupResults results = (GroupResults) this.newResult();
            // 只收集正常类型的结果
            synchronized (this.accumulated){
                for (ResultBase2 re : this.accumulated.getResults()){
                    if (ResultType.isNormal(re.getResultType())){
                        results.addResult(re);
                    }
                }
            }
            results.setResultType(result.getResultType());
            super.dispatchResult(results);
        } else {
            // 等待所有子请求完成
            if (this.collector != null) {
                this.collector.awaitEmpty();
                if (!this.effective) {
                    return;
                }
            }
            GroupResults results = (GroupResults) this.newResult();
            synchronized (this.accumulated) {
                for (ResultBase2 re : this.accumulated.getResults()) {
                    if (!ResultType.isNormal(re.getResultType())) {
                        results.addResult(re);
                    }
                }
            }
            results.setResultType(result.getResultType());
            super.dispatchResult(results);
        }
    }

    /**
     * Every dispatched result is routed through dispatchGroup and must be a GroupResults.
     */
    @Override
    public void dispatchResult(ResultBase2 result) {
        dispatchGroup((GroupResults) result);
    }

    protected void onResponseGroup(Response response,
                                   GroupResults resultInfo) {
    }

    @Override
    protected void onResponse(Response response, ResultBase2 resultInfo) {
        onResponseGroup(response, (GroupResults) resultInfo);
    }

    public void setSequential(boolean sequential) {
        this.sequential = sequential;
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 resultInfo) {
        return loadLocalGroup(context, (GroupResults) resultInfo);
    }

    public GroupResults loadCachedResult(Context context) {
        // 需要时等待所有子请求完成
        if (cacheEnabled && collector != null) {
            this.collector.awaitEmpty();
        }
        return this.accumulated.duplicateGroup();
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 resultInfo) {
        requestNetworkGroup(context, (GroupResults) resultInfo);
    }

    public void setFallbackOnError(boolean fallbackOnError) {
        this.fallbackOnError = fallbackOnError;
    }

    /**
     * Final, so no subclass can turn caching off for the group.
     */
    @Override
    public final boolean shouldCache() {
        return true;
    }

    protected boolean loadLocalGroup(Context context, GroupResults resultInfo) {
        return false;
    }

    /**
     * Uses the first child's module type, or DEFAULT when there are no children.
     */
    @Override
    public ModuleType getModuleType() {
        return requests != null && requests.size() > 0 ? requests.get(0)
                .getModuleType() : ModuleType.DEFAULT;
    }

    /**
     * Result callbacks are registered here, right before each child is handed to RequestLoader2.
     * On retry, a fresh accumulated is built before re-queuing, so old results are not dispatched
     * again.
     */
    @Override
    public void prepare(Context context) {
        super.onBeforeLoad(context);
        // 如果重试,重新收集子请求的状态
        if (getDispatcher().isRetrying()) {
            this.accumulated = (GroupResults) this.newResult();
            this.requeueEffectiveRequests();
        }
        int size = this.requests.size();
        if (!this.sequential) {
            // 并发执行
            for (int i = 0; i < size; i++) {
                final RequestBase request = this.requests.get(i);
                request.addResultCallback(new IResponseCtrl.ResultCallback<ResultBase2>() {

                    @Override
                    public void onResult(ResultBase2 result) {
                        synchronized (accumulated) {
                            accumulated.addResult(result);
                        }
                        if (ResultType.isNormal(result.getResultType())) {
                            onResultDone(request);
                        } else {
                            onResultDone(request);
                            onComplete(request);
                        }
                    }
                });
                RequestLoader2.getInstance().addRequest(request);
            }
        } else {
            // 依次执行
            if (size > 0) {
                // Only the first child is started here. Each later one is started by the previous
                // runner.
                new SequentialRunner(this.requests, 0, this.requests.get(0)).start();
            }
        }
    }

    @Override
    public synchronized void setEffective(boolean effective) {
        super.setEffective(effective);
        if (!effective && this.isRequesting()) {
            for (RequestBase<? extends ResultBase2> r : requests) {
                r.setEffective(effective);
            }
        }
    }

    @Override
    protected ResultBase2 createResult() {
        return createGroupResults();
    }

    @Override
    public ResultBase2 loadData(Context context) {
        return loadCachedResult(context);
    }

    @Override
    public ResultBase2 loadCachedData(Context context) {
        return loadResult(context);
    }

    /**
     * One runner per child. It registers cancel and result callbacks on its child, submits it, and
     * on success creates the runner for the next index over the same list.
     */
    private class SequentialRunner {

        ArrayList<RequestBase<? extends ResultBase2>> requests;
        int index;
        RequestBase current;

        public SequentialRunner(ArrayList<RequestBase<? extends ResultBase2>> requests, int index,
                                RequestBase current) {
            this.requests = requests;
            this.index = index;
            this.current = current;
        }

        private void runNext() {
            // With 3 children, the runner at index 2 checks 3 < 3, which is false, so the chain
            // ends.
            if (index + 1 < this.requests.size()) {
                new SequentialRunner(this.requests, index + 1, this.requests.get(index + 1))
                        .start();
            }
        }

        public void start() {
            if (this.current != null) {
                // 请求被取消则继续执行下一个
                this.current.addCancelCallback(new RequestBase.CancelCallback() {

                    @Override
                    public void onCancel() {
                        // A cancelled child does not break the chain. attachListener's own cancel
                        // callback separately releases it from both queues.
                        runNext();
                    }
                });
                this.current.addResultCallback(new IResponseCtrl.ResultCallback<ResultBase2>() {

                    @Override
                    public void onResult(ResultBase2 result) {
                        // 缓存当前请求的返回对象
                        synchronized (accumulated) {
                            accumulated.addResult(result);
                        }
                        // A normal result does not advance the chain; the next child starts only
                        // on a non-normal result.
                        if (ResultType.isNormal(result.getResultType())) {
                            onResultDone(current);
                        } else {
                            onResultDone(current);
                            // The next child starts only after an ok non-normal result. A failure
                            // ends the chain. With fallbackOnError set, both queues are emptied so
                            // waiting dispatches can go ahead with the results gathered so far.
                            // Otherwise only the completion queue is emptied so the error goes out.
                            if (result.isOk()) {
                                runNext();
                                onComplete(current);
                            } else if (fallbackOnError) {
                                markResultsDone();
                                markCollectedDone();
                            } else {
                                markCollectedDone();
                            }
                        }
                    }
                });
                RequestLoader2.getInstance().addRequest(this.current);
            }
        }
    }
}
