/*
 * Turns a contact-module user or an IM-library user into an address-book UserNode by copying the
 * name and the picture field and parsing the string id as a long; a null input gives null.
 */
package cn.norvavio.work.addressbook.convert;

import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;

public class UserNodeConverter {

    public static UserNode fromContactUserInfo(UserInfo user) {
        if (user == null) {
            return null;
        }

        UserNode addressBookNode = new UserNode();
        addressBookNode.setName(user.getName());
        addressBookNode.setAvatar(user.getAvatar());
        // Long.parseLong throws NumberFormatException when the contact id is null or not a decimal
        // long, e.g. "42" gives 42L but "u42" throws.
        addressBookNode.setId(Long.parseLong(user.getContactId()));
        return addressBookNode;
    }

    public static UserNode fromRongUserInfo(io.rong.imlib.model.UserInfo user) {
        if (user == null) {
            return null;
        }

        UserNode addressBookNode = new UserNode();
        addressBookNode.setName(user.getName());
        addressBookNode.setUri(user.getPortraitUri());
        // The IM user id must also be numeric; here the portrait Uri goes to setUri instead of the
        // avatar field used above.
        addressBookNode.setId(Long.parseLong(user.getUserId()));
        return addressBookNode;
    }
}
