/*
 * Carries a department selection result on top of ResultBase: a list of names, a list of
 * DepartmentNode entries and a flag that starts false. The two lists are only written here, while
 * the flag is read back through isFlag.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result.selection;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;

import java.util.List;

public class DepartmentListResult extends ResultBase {
	private List<String> names;
	private List<DepartmentNode> departments;
	private boolean flag = false;

	public void setNames(List<String> names) {
		this.names = names;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public boolean isFlag() {
		return flag;
	}

	public void setDepartments(List<DepartmentNode> departments) {
		this.departments = departments;
	}

}
