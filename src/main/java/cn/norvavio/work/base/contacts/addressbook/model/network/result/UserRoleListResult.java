/*
 * Carries UserRoleItem entries with the ResultBase fields; the list is null until setUserRoles is
 * called.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import java.util.List;

public class UserRoleListResult extends ResultBase {
    private List<UserRoleItem> userRoles;

    public List<UserRoleItem> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(List<UserRoleItem> userRoles) {
        this.userRoles = userRoles;
    }
}
