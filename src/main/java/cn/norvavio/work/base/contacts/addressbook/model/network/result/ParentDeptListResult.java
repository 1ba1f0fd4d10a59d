/*
 * Carries ParentDeptNode entries with the ResultBase fields. The list is kept by reference and
 * stays null until setParentDepts runs.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.ui.ParentDeptNode;

import java.util.List;

public class ParentDeptListResult extends ResultBase {
    private List<ParentDeptNode> parentDepts;

    public List<ParentDeptNode> getParentDepts() {
        return parentDepts;
    }

    public void setParentDepts(List<ParentDeptNode> parentDepts) {
        this.parentDepts = parentDepts;
    }
}
