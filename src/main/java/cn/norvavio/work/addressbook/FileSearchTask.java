/*
 * Runs one page of a cloud file search and reports it through SearchCallback. run sends a single
 * request for the stored keyword, offset and page size. A returned file list is delivered only
 * while the task is searchable and not cancelled. A null result or an error is delivered as an
 * empty list without those checks. The searchable flag is read and written under lock, while
 * cancelled is a plain field.
 */
package cn.norvavio.work.addressbook;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.yunsdk.YunApi;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.search.GetSearchFileRequest;
import cn.norvavio.work.yunsdk.model.search.GetSearchFileResult;

import java.util.ArrayList;

public class FileSearchTask implements  Runnable {

    private String keyword;
    /**
     * Starts true and is cleared by setSearchable(false) when the presenter starts a newer search;
     * it is accessed only under lock.
     */
    private boolean running = true;
    private SearchCallback callback;
    private Object lock = new Object();
    private int offset;
    /**
     * Set by cancel and checked before the request is sent and again before a file list is
     * delivered.
     */
    private boolean cancelled = false;
    /**
     * Default that the constructor always replaces with its argument.
     */
    private int pageSize = 50;

    public interface SearchCallback {
        void onResult(ArrayList<FileInfo> list);
    }

    FileSearchTask(int offset, int pageSize, String keyword, SearchCallback callback) {
        this.keyword = keyword;
        this.callback = callback;
        this.pageSize = pageSize;
        this.offset = offset;
    }

    private void requestPage(final int offset) {
        if (!cancelled) {
            final GetSearchFileRequest getSearchFileRequest = new GetSearchFileRequest(keyword, offset, pageSize);
            YunApi client = CloudClient.getApiClient();
            client.execute(getSearchFileRequest, new RequestCallback<GetSearchFileRequest, GetSearchFileResult>() {
                @Override
                public void onSuccess(GetSearchFileRequest getSearchFileRequest, GetSearchFileResult getSearchFileResult) {
                    if (getSearchFileResult != null && getSearchFileResult.getFileInfos() != null) {
                        // An unsearchable task returns here without calling the callback at all,
                        // so the caller gets no result for this page.
                        if (isSearchable()) {
                            ArrayList<FileInfo> list = getSearchFileResult.getFileInfos();
                            if (!cancelled) {
                                callback.onResult(list);
                            }
                        }
                        return;
                    }
                    // Reached when the result or its list is null; an empty list is delivered even
                    // if the task was cancelled or made unsearchable.
                    callback.onResult(new ArrayList<FileInfo>());
                }

                @Override
                public void onError(GetSearchFileRequest getSearchFileRequest, ClientException e, ServiceException e1) {
                    // Errors also deliver an empty list, so the caller sees "no files" rather than
                    // an error.
                    callback.onResult(new ArrayList<FileInfo>());
                }
            });
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public void setSearchable(boolean searchable) {
        synchronized (lock) {
            running = searchable;
        }
    }

    public boolean isSearchable() {
        synchronized (lock) {
            return running;
        }
    }

    @Override
    public void run() {
        requestPage(offset);
    }
}
