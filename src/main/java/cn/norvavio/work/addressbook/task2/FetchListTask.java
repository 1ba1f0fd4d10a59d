/*
 * Loads one page of users matching a keyword from the local store. When the network is up and the
 * local page is unusable, it fetches and saves that page from the server instead. A local page is
 * unusable when it failed, has no user nodes or has a node count different from pageSize. Server
 * users are turned into nodes and filtered to the visible ones.
 */
package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.sync.LocalUserLoadProcess;
import cn.norvavio.work.addressbook.sync.NetUserLoadProcess;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserListResult;
import cn.norvavio.work.base.util.NetworkUtils;

public class FetchListTask implements Process<UserListResult> {

    private String keyword;
    private int page;
    private int pageSize;

    private LocalUserLoadProcess fetcher;

    public FetchListTask(String keyword, int page, int pageSize) {
        this.keyword = keyword;
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * Example: with pageSize 20, a local page of 12 nodes triggers the server fetch, while a full
     * page of 20 is returned as is. Offline, the local result is returned whatever its state.
     */
    public UserListResult fetchUserList() throws InterruptedException {
        // The local loader is kept in the fetcher field and replaced on each call.
        fetcher = new LocalUserLoadProcess(keyword, page);
        UserListResult result = fetcher.loadUsers();

        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            if (!result.isSuccess() || result.getUserNodes() == null
                    || result.getUserNodes().size() != pageSize) {
                NetUserLoadProcess netFetcher = new NetUserLoadProcess(keyword, page, pageSize);
                result = netFetcher.fetchAndSaveUsers();

                // A null server reply is returned as null; a reply with no users keeps whatever
                // nodes it already carries.
                if (result != null && result.getUsers() != null && !result.getUsers().isEmpty()) {
                    result.setUserNodes(AddressBookConverter.filterVisibleUsers(
                            AddressBookConverter.toUserNodes(result.getUsers())));
                }
            }
        }

        return result;
    }

    @Override
    public void onResult(UserListResult result) {
        handleResult(result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public UserListResult doProcess() throws InterruptedException {
        return fetchUserList();
    }

    public void handleResult(UserListResult result) {
    }
}
