/*
 * Wraps one ServerGroup with the ResultBase fields; it is null until setGroup is called.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;

public class GroupResult extends ResultBase {
    private ServerGroup group;

    public ServerGroup getGroup() {
        return group;
    }

    public void setGroup(ServerGroup group) {
        this.group = group;
    }
}
