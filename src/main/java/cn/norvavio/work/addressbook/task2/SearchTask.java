package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;

/**
 * Sends the user id and keyword to one of two data-source calls: addFavoriteUser when flag is
 * true, addFavoriteItem when it is false.
 */
public class SearchTask implements Process<StatusResult> {

    private long userId;

    private String keyword;

    private boolean flag = false;


    private AddressBookApi dataSource;


    public SearchTask(boolean flag, long userId, String keyword) {
        // Always the shared API client; no data source can be injected.
        this.dataSource = AddressBookApiClient.getInstance();
        this.flag = flag;
        this.userId = userId;
        this.keyword= keyword;

    }

    public StatusResult search() throws InterruptedException {

        return (flag) ? dataSource.addFavoriteUser(userId, keyword) : dataSource.addFavoriteItem(userId, keyword);

    }

    @Override
    public void onResult(StatusResult result) {
        handleResult(result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public StatusResult doProcess() throws InterruptedException {
        return search();
    }

    public void handleResult(StatusResult result) {

    }
}
