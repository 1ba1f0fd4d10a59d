/*
 * Carries departments in two forms at once: the raw ServerDepartment list and a DepartmentNode
 * list. The two lists are set independently and nothing here keeps them in step, so one can be
 * filled while the other stays null.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;

import java.util.List;

public class DepartmentListResult extends ResultBase {
    private List<ServerDepartment> departments;
    private List<DepartmentNode> departmentNodes;

    public List<ServerDepartment> getDepartments() {
        return departments;
    }

    public void setDepartments(List<ServerDepartment> departments) {
        this.departments = departments;
    }

    public List<DepartmentNode> getDepartmentNodes() {
        return departmentNodes;
    }

    public void setDepartmentNodes(List<DepartmentNode> departmentNodes) {
        this.departmentNodes = departmentNodes;
    }

}
