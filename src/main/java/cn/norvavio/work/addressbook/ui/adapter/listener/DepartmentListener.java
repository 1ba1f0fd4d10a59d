package cn.norvavio.work.addressbook.ui.adapter.listener;

import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;

/**
 * Implemented by the hosts of the user-detail holders; onStarClicked receives the new starred state.
 */
public interface DepartmentListener {
    void onDepartmentClicked(DepartmentNode departmentNode);

    void onPhoneClicked(String phone);

    void onStarClicked(boolean starred);

}
