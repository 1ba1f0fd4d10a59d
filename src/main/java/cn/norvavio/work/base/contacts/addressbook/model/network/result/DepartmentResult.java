/*
 * Wraps one ServerDepartment with the ResultBase fields; getDepartment returns null until
 * setDepartment has been called.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;

public class DepartmentResult extends ResultBase {
    private ServerDepartment department;

    public ServerDepartment getDepartment() {
        return this.department;
    }

    public void setDepartment(ServerDepartment department) {
        this.department = department;
    }
}
