/*
 * Holds a parent department's id and path name, each with its own setter and getter. Every
 * AddressBookNode getter returns null or 0, including getUIType, and every interface setter
 * ignores its input. Unlike DepartmentNode, the department id is therefore not exposed through
 * getStringId.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class ParentDeptNode implements AddressBookNode{
	
	private String departmentId;
	private String pathName;
	
	@Override
	public String getAvatar() {
		return null;
	}
	public String getDepartmentId() {
		return departmentId;
	}
	@Override
	public long getId() {
		return 0;
	}
	@Override
	public String getName() {
		return null;
	}

	public String getPathName() {
		return pathName;
	}

	@Override
	public String getStringId() {
		return null;
	}

	@Override
	public int getUIType() {
		return 0;
	}
	@Override
	public Uri getUri() {
		return null;
	}

	public void setAvatar(String avastar) {
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public void setId(long id) {
	}

	public void setName(String name) {
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public void setStringId(String stringId) {
	}
	
	public void setUri(Uri uri) {
	}
}
