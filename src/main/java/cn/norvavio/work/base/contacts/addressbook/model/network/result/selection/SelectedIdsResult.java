/*
 * Holds selected Long ids, a count and a flag on top of ResultBase, each stored as given through
 * its own setter.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result.selection;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;

import java.util.List;

public class SelectedIdsResult extends ResultBase {
	private List<Long> ids;
	private boolean flag = false;
	/**
	 * Set separately from ids, so it need not match the list size; it reads 0 until setCount is
	 * called.
	 */
	private int count = 0;

	public List<Long> getIds() {
		return ids;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setIds(List<Long> ids) {
		this.ids = ids;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}

	public int getCount() {
		return count;
	}
}
