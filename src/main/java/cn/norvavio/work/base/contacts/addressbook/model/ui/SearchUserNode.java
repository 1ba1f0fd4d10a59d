/*
 * User search hit on top of BaseNode, storing user id, real name, avatar and arrays of department
 * names, departments, emails and phones. getName and getRealName both return realName, while
 * setName stays BaseNode's no-op, so the name must be set with setRealName.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class SearchUserNode extends BaseNode {
	
	String userId;
	String[] departmentNames;
	String avatar;
	String realName;
	
	String[] emails;
	
	String[] phones;
	
	String[] departments;
	/**
	 * UI type 2 unless setUIType replaces it.
	 */
	private int type = 2;
	
	@Override
	public String getAvatar() {
		return avatar;
	}

	public String[] getDepartmentNames() {
		return departmentNames;
	}

	public String[] getDepartments() {
		return departments;
	}

	public String[] getEmails() {
		return emails;
	}

	/**
	 * Parses the String user id on each call, so "42" gives 42. A null or non-numeric id, or one
	 * outside the long range, throws NumberFormatException.
	 */
	public long getId() {
		return Long.parseLong(userId);
	}

	public String getName() {
		return realName;
	}
	
	
	public String[] getPhones() {
		return phones;
	}

	public String getRealName() {
		return realName;
	}

	@Override
	public int getUIType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public void setAvatar(String avastar) {
		this.avatar = avastar;
	}

	public void setDepartmentNames(String[] departmentNames) {
		this.departmentNames = departmentNames;
	}

	public void setDepartments(String[] departments) {
		this.departments = departments;
	}

	public void setEmails(String[] emails) {
		this.emails = emails;
	}

	public void setPhones(String[] phones) {
		this.phones = phones;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setUIType(int type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
