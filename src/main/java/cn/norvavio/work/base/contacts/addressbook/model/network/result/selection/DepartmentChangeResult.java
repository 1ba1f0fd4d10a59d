package cn.norvavio.work.base.contacts.addressbook.model.network.result.selection;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;

import java.util.List;

/**
 * The changes of one department sync: the removed department ids, the inserted departments, and a
 * flag set when the server reported any change.
 */
public class DepartmentChangeResult extends ResultBase {
    private List<String> names;
    private List<DepartmentNode> departments;
    private boolean flag;

    public void setNames(List<String> names) {
        this.names = names;
    }

    public void setDepartments(List<DepartmentNode> departments) {
        this.departments = departments;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
