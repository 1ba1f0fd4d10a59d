/*
 * Runs the contact download as one group request made of a department request, an all-departments
 * request and a paged member download, and passes each result on to registered listeners.
 * startLoading builds the group with buildRequest and hands it to RequestLoader2; members start
 * from the offset kept in ContactStorage. The member dispatcher keeps paging by enqueuing
 * follow-up pages into currentRequest, so it relies on currentRequest being the running
 * MultiRequestLoader. When the loader transforms a request, the processor rebuilds the group,
 * moves the dispatcher onto it and swaps currentRequest, so later pages land in the new group.
 */
package cn.norvavio.work.contact.loaders.request;

import cn.norvavio.work.contact.R;
import android.util.Log;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.dataloader.DataLoader;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl.ResponseProcessor;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl.ResultCallback;
import cn.norvavio.work.base.contacts.dataloader.MultiRequestLoader;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.dataloader.result.GroupResults;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.util.DebugLog;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.common.PersistentKey;
import cn.norvavio.work.contact.loaders.request.result.ContactFilterResult;

import java.util.LinkedList;

public class ContactRequestManager {
    /**
     * Tag put on every group request rebuilt by the transform step in startLoading.
     */
    public static final Object REQUEST_LOCK = new Object();

    /**
     * Group request last started; null until startLoading runs, then replaced on each start and on
     * each transform.
     */
    private RequestBase currentRequest;
    private RequestBase userRequest = null;
    private RequestBase favoriteRequest = null;
    private RequestBase departmentRequest = null;
    /**
     * Start offset of the member page that last failed, or -1 after a successful page or a fresh
     * start; it lets a failed page be retried only once.
     */
    private int failedOffset = -1;
    private LinkedList<ResultCallback<ResultBase2>> dataCallbacks = null;
    private LinkedList<ResultCallback<ResultBase2>> favoriteCallbacks = null;
    private LinkedList<ResultCallback<ResultBase2>> memberCallbacks = null;
    private LinkedList<MemberDownloadLoader.ProgressListener> progressListeners = null;

    /**
     * Registered on the group with a flag; it only logs the combined results.
     */
    private ResultCallback finishLogger = new ResultCallback<GroupResults>() {
        @Override
        public void onResult(GroupResults results) {
            DebugLog.logIf(true, "All Data download finish, \n final results: \n" + results.toString());
        }
    };

    /**
     * Forwards the combined group result to each data callback in the order they were added;
     * nothing happens while the list is null or empty.
     */
    private ResultCallback<GroupResults> dataDispatcher = new ResultCallback<GroupResults>() {
        @Override
        public void onResult(GroupResults results) {
            if (dataCallbacks != null && dataCallbacks.size() > 0) {
                for (ResultCallback<ResultBase2> dcb : dataCallbacks) {
                    dcb.onResult(results);
                }
            }
        }
    };

    /**
     * Attached to every member page built by createMemberRequest, so listeners hear progress
     * across all pages.
     */
    private MemberDownloadLoader.ProgressListener progressDispatcher = new MemberDownloadLoader.ProgressListener() {
        @Override
        public void onPercent(int position) {
            if (progressListeners != null && progressListeners.size() != 0) {
                for (MemberDownloadLoader.ProgressListener cb : progressListeners) {
                    cb.onPercent(position);
                }
            }
        }
    };

    /**
     * Receives the all-departments request's result and forwards it to each favorite callback.
     */
    private ResultCallback<ResultBase2> favoriteDispatcher = new ResultCallback<ResultBase2>() {
        @Override
        public void onResult(ResultBase2 result) {
            if (favoriteCallbacks != null && favoriteCallbacks.size() > 0) {
                for (ResultCallback<ResultBase2> fcb : favoriteCallbacks) {
                    fcb.onResult(result);
                }
            }
        }
    };

    /**
     * Member callbacks are notified first, then this decides whether another page is needed; the
     * cast on currentRequest assumes startLoading has already set it.
     */
    private ResultCallback<ResultBase2> memberDispatcher = new ResultCallback<ResultBase2>() {
        @Override
        public void onResult(ResultBase2 result) {
            if (memberCallbacks != null && memberCallbacks.size() > 0) {
                for (ResultCallback<ResultBase2> fcb : memberCallbacks) {
                    fcb.onResult(result);
                }
            }

            // queue the next page of members, or retry the failed page
            if (result.isOk()) {
                failedOffset = -1;
                // An ok member result must be a ContactFilterResult, since it is cast here without
                // a check.
                final ContactFilterResult fResult = (ContactFilterResult) result;
                boolean filtered = ((ContactFilterResult) result).isFiltered();
                // Paging goes on only while a page comes back filtered; an ok but unfiltered page
                // ends the chain.
                if (filtered) {
                    Log.d("AllDataUpdateService", "mInnerDepartmentMembersCallback");
                    final MemberDownloadLoader lastRequest = (MemberDownloadLoader) result.getRequest();
                    // The next page starts right after the last one: start 200 with limit 100
                    // gives offset 300.
                    final int offset = lastRequest.getStart() + lastRequest.getLimit();
                    final ContactRequest request = createMemberRequest(offset, MemberDownloadLoader.DEFAULT_LIMIT);
                    request.addResultCallback(memberDispatcher);
                    departmentRequest = request;
                    ((MultiRequestLoader) currentRequest).enqueue(request);

                }
            } else {
                // A failed page is queued again once from the same start, so the loop repeats that
                // offset instead of skipping it; a second failure there ends the paging.
                final MemberDownloadLoader lastRequest = (MemberDownloadLoader) result.getRequest();
                final int offset = lastRequest.getStart();
                // The same offset has failed twice in a row, so no further page is queued.
                if (offset == failedOffset) {
                    return;
                }
                // Example: the page at 300 fails, failedOffset becomes 300 and 300 is queued
                // again; if that retry fails too, the check above returns.
                failedOffset = offset;
                final ContactRequest request = createMemberRequest(offset, MemberDownloadLoader.DEFAULT_LIMIT);
                request.addResultCallback(memberDispatcher);
                departmentRequest = request;
                ((MultiRequestLoader) currentRequest).enqueue(request);
            }
        }
    };

    /**
     * The built-in member callback is registered before any others, so it runs first; it shows a
     * success toast for an ok, filtered result that carries details.
     */
    public ContactRequestManager() {
        addMemberCallback(new ResultCallback<ResultBase2>() {
            @Override
            public void onResult(ResultBase2 result) {
                if (result.isOk() && ContactFilterResult.class.isInstance(result)) {
                    final ContactFilterResult filterResult = (ContactFilterResult) result;
                    if (filterResult.isWithDetails() && filterResult.isFiltered()) {
                        ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.contact_update_permission_success);
                    }
                }
            }
        });
    }

    private ContactRequest createMemberRequest(int start, int limit) {
        // The member water-level flag is read fresh for each page, and the shared progress
        // dispatcher is attached.
        final boolean flag = ContactLoaderFactory.hasMembersWaterLevel();
        final MemberDownloadLoader request = new MemberDownloadLoader(flag, start, limit);
        request.setProgressListener(progressDispatcher);
        return request;
    }

    private ContactRequest createDepartmentRequest() {
        final ContactRequest request = new MainWorkDepartmentRequest();
        return request;
    }

    private ContactRequest createFavoriteRequest() {
        final boolean flag = ContactLoaderFactory.hasDepartmentsWaterLevel();
        final AllDepartmentsRequest request = new AllDepartmentsRequest(flag);
        return request;
    }

    /**
     * The list is created on first use; null and already-registered callbacks are ignored.
     */
    public void addDataCallback(ResultCallback<ResultBase2> dataCallback) {
        if (dataCallbacks == null) {
            dataCallbacks = new LinkedList<>();
        }
        if (dataCallback == null || dataCallbacks.contains(dataCallback)) {
            return;
        }
        dataCallbacks.add(dataCallback);
    }

    /**
     * Unlike the callback adders, duplicates are not filtered here, so a listener added twice
     * hears each progress value twice.
     */
    public void addProgressListener(MemberDownloadLoader.ProgressListener listener) {
        if (progressListeners == null) {
            progressListeners = new LinkedList<>();
        }
        if (listener != null) {
            progressListeners.add(listener);
        }
    }

    /**
     * Returns false without doing anything while the current group is still requesting; otherwise
     * builds a new group, clears the retry marker, submits it to RequestLoader2 and returns true.
     */
    public boolean startLoading() {
        if (currentRequest != null && currentRequest.isRequesting()) {
            return false;
        }

        currentRequest = buildRequest();
        failedOffset = -1;

        currentRequest.addProcessor(new ResponseProcessor() {
            @Override
            public void handle(ResultBase2 result, int flags, int preflags) {
            }

            @Override
            public RequestBase transform(RequestBase source) {
                // The group is rebuilt from scratch, so member paging restarts from the stored
                // offset, not from the page the source had reached.
                RequestBase target = buildRequest();
                target.setTag(REQUEST_LOCK);
                target.setEffective(true);
                // The source's dispatcher is moved onto the new group in both directions before
                // currentRequest is swapped, so memberDispatcher enqueues into the group that
                // dispatcher now runs.
                DataLoader oldLoader = source.getDispatcher();
                oldLoader.setRequest(target);
                target.setDispatcher(oldLoader);

                currentRequest = target;
                return target;
            }
        });
        RequestLoader2.getInstance().addRequest(currentRequest);
        return true;
    }

    /**
     * Same rules as addDataCallback: lazily created list, null and duplicates ignored.
     */
    public void addMemberCallback(ResultCallback<ResultBase2> callback) {
        if (memberCallbacks == null) {
            memberCallbacks = new LinkedList<>();
        }
        if (callback == null || memberCallbacks.contains(callback)) {
            return;
        }
        memberCallbacks.add(callback);
    }

    public boolean isBusy() {
        return currentRequest != null && currentRequest.isBusy();
    }

    public boolean isRunning() {
        return currentRequest != null && currentRequest.isRequesting();
    }

    /**
     * Each call replaces the userRequest, favoriteRequest and departmentRequest fields with new
     * requests and enqueues them in that order; per-request results go to the favorite and member
     * dispatchers, the whole group's to finishLogger and dataDispatcher.
     */
    public MultiRequestLoader buildRequest() {
        final MultiRequestLoader groupRequest = new MultiRequestLoader();
        groupRequest.setSequential(true);
        groupRequest.setFallbackOnError(true);
        groupRequest.setCallbackInMainThread(true);

        userRequest = createDepartmentRequest();
        groupRequest.enqueue(userRequest);

        ContactRequest request = createFavoriteRequest();
        request.addResultCallback(favoriteDispatcher);
        favoriteRequest = request;
        groupRequest.enqueue(request);

        // members resume from the stored offset
        int offset = ContactStorage.getInstance().getInt(PersistentKey.MEMBERS_PACKAGE_OFFSET, 0);
        // With no stored offset the first member page starts at 0.
        request = createMemberRequest(offset, MemberDownloadLoader.DEFAULT_LIMIT);
        request.addResultCallback(memberDispatcher);
        departmentRequest = request;
        groupRequest.enqueue(request);

        groupRequest.addResultCallbackWithFlag(finishLogger, true);
        groupRequest.addResultCallback(dataDispatcher);

        return groupRequest;

    }
}
