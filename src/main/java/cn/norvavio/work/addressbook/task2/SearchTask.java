/*
 * Sends one favorite-add request through the API client singleton and passes the returned status
 * to the handleResult hook, which can be overridden.
 */
package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;

/**
 * Sends the user id and name to one of two data-source calls: addFavoriteUser when isUser is
 * true, addFavoriteItem when it is false.
 */
public class SearchTask implements Process<StatusResult> {

    private long userId;

    private String name;

    /**
     * The false default is always overwritten by the constructor.
     */
    private boolean isUser = false;


    private AddressBookApi dataSource;


    public SearchTask(boolean isUser, long userId, String name) {
        // The data source is always the singleton client; it is not passed in through the
        // constructor.
        this.dataSource = AddressBookApiClient.getInstance();
        this.isUser = isUser;
        this.userId = userId;
        this.name= name;

    }

    public StatusResult addFavorite() throws InterruptedException {

        // The server reply, including null, is returned unchanged, and nothing is written locally.
        return (isUser) ? dataSource.addFavoriteUser(userId, name) : dataSource.addFavoriteItem(userId, name);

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
        return addFavorite();
    }

    /**
     * Empty here; override it to use the status.
     */
    public void handleResult(StatusResult result) {

    }
}
