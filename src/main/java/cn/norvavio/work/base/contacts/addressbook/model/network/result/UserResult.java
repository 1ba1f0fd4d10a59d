/*
 * Wraps one ServerUser with the ResultBase fields; it is null until setUser is called.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;

public class UserResult extends ResultBase {
    private ServerUser user;

    public ServerUser getUser() {
        return this.user;
    }

    public void setUser(ServerUser user) {
        this.user = user;
    }
}
