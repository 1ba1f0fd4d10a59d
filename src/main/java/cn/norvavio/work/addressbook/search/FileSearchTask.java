/*
 * Searches files by keyword and page through the shared address-book API and delivers the result
 * on the main thread. Each run first calls clearAll on the shared API, and cancel calls it again.
 * The API callback checks the cancel flag, decodes file names and computes highlights on whatever
 * thread it arrives on. It then posts the caller's callback to the main looper.
 */
package cn.norvavio.work.addressbook.search;

import android.os.Handler;
import android.os.Looper;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FileListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.FileNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.util.EscapeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FileSearchTask implements Process {

    /**
     * Static and shared by every instance. Because it is bound to the main looper,
     * callback.onSuccess and callback.onError always run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private AtomicBoolean canceled = new AtomicBoolean(false);

    private String keyword;
    private ApiCallback<FileListResult> callback;

    private int page;
    private int pageSize;

    public FileSearchTask(int page, int pageSize, String keyword, ApiCallback<FileListResult> callback) {
        this.keyword = keyword;
        this.callback = callback;
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * Runs before the post, so the UI thread receives file nodes that are already decoded and
     * highlighted.
     */
    private void sanitizeFiles(FileListResult result) {
        if (result == null || result.getFiles() == null) return;
        for (FileNode file : result.getFiles()) {
            String name = EscapeUtils.unescapeEntities(file.getFname());
            file.setFname(name);
            SearchDataManager.applyMatchHighlight(file, name, keyword);
        }
    }

    public Void execute() {
        AddressBookRepository.getInstance().getApi().clearAll();
        AddressBookRepository.getInstance().getApi().searchFiles(page, pageSize, keyword, new ApiCallback<FileListResult>() {
            @Override
            public void onSuccess(final FileListResult data) {
                // The flag is read only here. The posted Runnable does not read it again, so a
                // cancel that lands between post and run still delivers.
                if (!canceled.get()) {
                    sanitizeFiles(data);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                        }
                    });
                }

            }

            @Override
            public void onError(final String message) {
                if (!canceled.get()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(message);
                        }
                    });
                }
            }
        });
        // Returns null at once; the search outcome arrives only through the posted callbacks.
        return null;
    }

    public void onDone(Void aVoid) {

    }

    @Override
    public void onResult(Object result) {
        onDone((Void) result);
    }

    @Override
    public void cancel() {
        canceled.set(true);
        // Calls clearAll on the shared API in addition to setting the flag, mirroring the call at
        // the start of execute.
        AddressBookRepository.getInstance().getApi().clearAll();
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return execute();
    }
}
