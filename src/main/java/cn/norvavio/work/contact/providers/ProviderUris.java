package cn.norvavio.work.contact.providers;

import android.net.Uri;

import cn.norvavio.work.base.BaseApplication;

public class ProviderUris {
	/**
	 * Resolved once when the class loads, so BaseApplication.getInstance() must already be set at
	 * first access.
	 */
	public static final String baseUri = "content://"
			+ ContactsProvider.getAuthority(BaseApplication.getInstance())
			+ "/";
	public static final Uri contactsUri = Uri.withAppendedPath(
			Uri.parse(baseUri), "contacts");
	
	public static final String departmentsPath = baseUri + "departments";
	/**
	 * Item paths end with "/" so an id can be appended directly. For example, contactItemPath +
	 * "42" ends in "contacts/item/42".
	 */
	public static final String departmentItemPath = baseUri + "departments/item/";
	
	public static final String contactsPath = baseUri + "contacts";
	public static final String contactItemPath = baseUri + "contacts/item/";
	public static final String contactsDataPath = baseUri + "contacts_data";
	public static final String contactsDataItemPath = contactsDataPath + "/item/";
	/**
	 * The phone and email paths sit under contacts_data and also end with "/" for a direct suffix.
	 */
	public static final String contactsPhonePath = contactsDataPath + "/phone/";
	public static final String contactsEmailPath = contactsDataPath + "/email/";
	
	public static final String departmentMemberPath = baseUri + "department_member";
	public static final String departmentMemberDepartmentsPath = departmentMemberPath + "/departments/";
	public static final String departmentParentListPath = baseUri + "departments/parent_list/";
	
	/**
	 * Filter URIs add the "filter" segment to the collection URI, for example "contacts/filter".
	 */
	public static final Uri contactsFilterUri = Uri.withAppendedPath(contactsUri, "filter");
	public static final Uri departmentsFilterUri = Uri.withAppendedPath(Uri.parse(departmentsPath), "filter");
	
	public static final Uri allMemberCountUri = Uri.withAppendedPath(Uri.parse(departmentsPath), "all_member_count"); 
	public static final Uri allMemberListUri = Uri.withAppendedPath(Uri.parse(departmentsPath), "all_member_list");
	
	public static final String lastContactsPath = baseUri + "last_contacts";
	public static final String lastGroupsPath = baseUri + "last_groups";
	
}
