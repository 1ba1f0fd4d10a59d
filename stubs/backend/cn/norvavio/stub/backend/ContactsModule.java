package cn.norvavio.stub.backend;

/** Stand-in for the address book and contact servers (company, departments, users, favourites, groups). Part: addressbook-contact. */
public final class ContactsModule implements BackendServer.Module {

    @Override
    public void register(BackendServer server) {
    }
}
