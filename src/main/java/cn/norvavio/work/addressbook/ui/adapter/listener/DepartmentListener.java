package cn.norvavio.work.addressbook.ui.adapter.listener;

import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;

/**
 * Implemented by the hosts of the user-detail holders; onSelectAll receives the new checked state.
 */
public interface DepartmentListener {
    void onDepartmentClicked(DepartmentNode departmentNode);

    void onAccountClicked(String account);

    void onSelectAll(boolean checked);

}
