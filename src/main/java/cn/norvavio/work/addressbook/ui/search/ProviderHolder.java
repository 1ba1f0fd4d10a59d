/*
 * Picks one ItemProvider implementation from the caller's fromWhere code at construction and
 * returns that same instance from every getProvider call.
 */
package cn.norvavio.work.addressbook.ui.search;

import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;

public class ProviderHolder {

    private ItemProvider provider;

    public ProviderHolder(int fromWhere) {
        // The mode checks run in order, so if several accept the same code, the earliest wins.
        if (AddressBookIntents.isModeOne(fromWhere)) {
            provider = new ContactTreeProvider();
        } else if (AddressBookIntents.isModeTwo(fromWhere)) {
            provider = new RecentTreeProvider();
        } else if (AddressBookIntents.isModeThree(fromWhere)) {
            provider = new DepartmentTreeProvider();
        } else {
            // A code that no mode check accepts gets the same RecentTreeProvider as mode two.
            provider = new RecentTreeProvider();
        }
    }

    public ItemProvider getProvider() {
        return provider;
    }

}
