/*
 * Receives the department or team node a user selects, each kind of node through its own callback.
 */
package cn.norvavio.work.addressbook.ui.adapter.listener;

import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;

public interface DepartmentTeamListener {
    void onDepartmentSelected(DepartmentNode departmentNode);

    void onTeamSelected(TeamNode teamNode);
}
