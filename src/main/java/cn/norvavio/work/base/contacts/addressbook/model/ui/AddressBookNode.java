/*
 * Read-only view of an address book entry, including the UI type that selects how its row is
 * shown.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

public interface AddressBookNode {
    String getAvatar();
    long getId();
    String getStringId();
    String getName();
    Uri getUri();
    int getUIType();
}
