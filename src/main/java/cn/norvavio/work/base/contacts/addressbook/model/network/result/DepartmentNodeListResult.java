/*
 * Carries department nodes plus a boolean flag, both alongside the ResultBase fields.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;

import java.util.List;

public class DepartmentNodeListResult extends ResultBase {

    private List<DepartmentNode> departmentNodes;
    /**
     * flag starts false and changes only through setFlag. Its meaning rests with the code that
     * sets it.
     */
    private boolean flag;

    public List<DepartmentNode> getDepartmentNodes() {
        return departmentNodes;
    }

    public void setDepartmentNodes(List<DepartmentNode> departmentNodes) {
        this.departmentNodes = departmentNodes;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
