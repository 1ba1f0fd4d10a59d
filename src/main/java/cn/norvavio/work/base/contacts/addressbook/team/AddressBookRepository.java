/*
 * Process-wide holder for the address-book service, search API and plain API, filled by setters
 * and read by getters. The nested Holder class creates the single instance on the first
 * getInstance call. getService and getSearchApi throw IllegalStateException until their setter has
 * run, so the setters must be called during startup. getApi never throws and falls back to an
 * empty implementation.
 */
package cn.norvavio.work.base.contacts.addressbook.team;

import cn.norvavio.work.base.contacts.addressbook.team.api.AddressBookApi;
import cn.norvavio.work.base.contacts.addressbook.team.api.EmptyAddressBookApi;

public class AddressBookRepository {
    /**
     * Shared fallback that getApi returns whenever no api has been set, or after setApi(null).
     */
    private static final AddressBookApi DEFAULT_API = new EmptyAddressBookApi();

    private AddressBookService service;

    private AddressBookApi api;

    private AddressBookSearchApi searchApi;

    private AddressBookRepository() {
    }

    private static class Holder {
        static AddressBookRepository INSTANCE = new AddressBookRepository();
    }

    public static AddressBookRepository getInstance() {
        return Holder.INSTANCE;
    }

    public void setApi(AddressBookApi api) {
        this.api = api;
    }

    public void setService(AddressBookService service) {
        this.service = service;
    }

    public void setSearchApi(AddressBookSearchApi searchApi) {
        this.searchApi = searchApi;
    }


    /**
     * Only the service counts: with a service set but no search api this reports true, yet
     * getSearchApi still throws.
     */
    public synchronized boolean isInitialized() {
        return service != null;
    }

    public synchronized AddressBookService getService() {
        if (service == null) {
            throw new IllegalStateException("getService should called after init");
        }
        return service;
    }

    public synchronized AddressBookSearchApi getSearchApi() {
        if (searchApi == null) {
            throw new IllegalStateException("SearchApi should called after init");
        }
        return searchApi;
    }


    public AddressBookApi getApi() {
        return api == null ? DEFAULT_API : api;
    }


}
