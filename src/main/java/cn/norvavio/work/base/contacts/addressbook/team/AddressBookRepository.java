package cn.norvavio.work.base.contacts.addressbook.team;

import cn.norvavio.work.base.contacts.addressbook.team.api.AddressBookApi;
import cn.norvavio.work.base.contacts.addressbook.team.api.EmptyAddressBookApi;

public class AddressBookRepository {
    private static final AddressBookApi DEFAULT_API = new EmptyAddressBookApi();

    private AddressBookSdk sdk;

    private AddressBookApi api;

    private AddressBookApi2 searchApi;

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

    public void setSdk(AddressBookSdk sdk) {
        this.sdk = sdk;
    }

    public void setSearchApi(AddressBookApi2 searchApi) {
        this.searchApi = searchApi;
    }


    public synchronized boolean isInitialized() {
        return sdk != null;
    }

    public synchronized AddressBookSdk getSdk() {
        if (sdk == null) {
            throw new IllegalStateException("getSdk should called after init");
        }
        return sdk;
    }

    public synchronized AddressBookApi2 getSearchApi() {
        if (searchApi == null) {
            throw new IllegalStateException("SearchApi should called after init");
        }
        return searchApi;
    }


    public AddressBookApi getApi() {
        return api == null ? DEFAULT_API : api;
    }


}
