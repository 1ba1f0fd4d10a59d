/*
 * Holds a list of Long ids and a boolean flag on top of ResultBase; the flag reads false until
 * setFlag is called, and the list stays null until setIds.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result.selection;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;

import java.util.List;

public class IdListResult extends ResultBase {
	private List<Long> ids;
	private boolean flag = false;
	
	public void setIds(List<Long> ids) {
		this.ids = ids;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}

	public List<Long> getIds() {
		return ids;
	}
}
