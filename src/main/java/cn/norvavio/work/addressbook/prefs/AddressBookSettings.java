/*
 * Keeps the address book's company, department and session values under fixed keys in a
 * KeyValueStore. The store is created once, as a SharedPrefsStore, when the singleton holder class
 * is first used. Setters and getters pair up by key; with that store, a missing string reads as ""
 * and a missing long as 0.
 */
package cn.norvavio.work.addressbook.prefs;

public final class AddressBookSettings {

    private KeyValueStore store;

    private AddressBookSettings() {
        store = new SharedPrefsStore();
    }

    public static AddressBookSettings getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static AddressBookSettings instance = new AddressBookSettings();
    }

    public void setCompanyId(long value) {
        store.putLong("company_id", value);
    }

    public void setCurrentSid(String value) {
        store.putString("current_sid", value);
    }

    /**
     * Removes every key in the store, so afterwards getCompanyId returns 0 and every string getter
     * returns "".
     */
    public void clear() {
        store.clear();
    }

    public void setCompanyName(String name) {
        store.putString("company_name", name);
    }

    public String getCurrentSid() {
        return store.getString("current_sid");
    }

    public void setDepartmentId(String addressBook) {
        store.putString("department_id", addressBook);
    }

    public long getCompanyId() {
        return store.getLong("company_id");
    }

    public void setRootDepartment(String rootDepartmentId) {
        store.putString("root_department", rootDepartmentId);
    }

    public String getCompanyName() {
        return store.getString("company_name");
    }

    public String getDepartmentId() {
        return store.getString("department_id");
    }

    public String getRootDepartment() {
        return store.getString("root_department");
    }
}
