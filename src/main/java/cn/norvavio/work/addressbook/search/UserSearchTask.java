/*
 * Runs a keyword search for users, one page at a time, blocking the calling thread, and returns
 * the result from doProcess. execute checks the cancel flag before and after the request, throwing
 * InterruptedException if it is set. Otherwise it stores includeDetails as the result's flag and
 * decodes and highlights each user's real name before returning.
 */
package cn.norvavio.work.addressbook.search;

import android.os.Handler;
import android.os.Looper;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.SearchUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchUserNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.util.EscapeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserSearchTask implements Process {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private AtomicBoolean canceled = new AtomicBoolean(false);

    private String keyword;
    public AddressBookApi api;
    private int page = 0;
    private int pageSize = 0;
    private boolean includeDetails = false;

    public UserSearchTask(String keyword, int page, int pageSize, AddressBookApi api) {
        this.keyword = keyword;
        this.page = page;
        this.pageSize = pageSize;
        this.api = api;
    }

    /**
     * The four-argument constructor leaves includeDetails false. This one runs it first and then
     * overrides that value.
     */
    public UserSearchTask(boolean includeDetail, String keyword, int page, int pageSize, AddressBookApi api) {
        this(keyword, page, pageSize, api);
        this.includeDetails = includeDetail;
    }

    private SearchUserListResult requestUsers(int page, int pageSize) {
        return api.searchUsers(keyword, page, pageSize);
    }

    private void checkCanceled() throws InterruptedException {
        if (canceled.get()) {
            throw new InterruptedException("thread has been canceled");
        }
    }

    /**
     * The decoded name is written back first, so the highlight is computed on the stored, decoded
     * value.
     */
    private void sanitizeUsers(SearchUserListResult result) {
        if (result == null || result.getUsers() == null) return;
        for (SearchUserNode user : result.getUsers()) {
            user.setRealName(EscapeUtils.unescapeEntities(user.getRealName()));
            SearchDataManager.applyMatchHighlight(user, user.getRealName(), keyword);
        }
    }

    /**
     * For example, if cancel arrives while searchUsers is blocking, the response is fetched,
     * flagged, and then discarded by the second check.
     */
    public SearchUserListResult execute() throws InterruptedException {
        checkCanceled();
        SearchUserListResult result = requestUsers(page, pageSize);
        // result must be non-null here, since setFlag is called before any check.
        result.setFlag(includeDetails);
        checkCanceled();
        sanitizeUsers(result);
        return result;
    }

    public void onDone(SearchUserListResult aVoid) {

    }

    @Override
    public void onResult(Object result) {
        onDone((SearchUserListResult) result);
    }

    @Override
    public void cancel() {
        canceled.set(true);
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return execute();
    }
}
