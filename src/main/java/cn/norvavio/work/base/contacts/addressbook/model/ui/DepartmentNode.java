/*
 * Department entry for the address book, filled by Gson from the JSON keys id, name, path_name and
 * sort_key. It adds display state on top: a match string, a UI type, first and last flags and an
 * avatar. The department id is a String, so getStringId and getDepartmentId both return it, getId
 * always returns 0 and setId(long) is ignored. setId(String) and setStringId write the same field.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

@NeededForReflection
public class DepartmentNode implements AddressBookNode {

	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("path_name")
	private String pathName;
	@SerializedName("sort_key")
	private int sortKey;
	
	private String matchStr;
	
	/**
	 * UI type returned by getUIType; it starts at 105 and changes only through setUIType.
	 */
	private int type = 105;
	/**
	 * Position flags set from outside with setFirst and setLast; nothing here derives them from a
	 * list.
	 */
	private boolean isFirst = false;
	private boolean isLast = false;

	private String avatar;
	
	@Override
	public String getAvatar() {
		return avatar;
	}

	public String getDepartmentId() {
		return id;
	}

	@Override
	public long getId() {
		return 0;
	}
	
	public String getMatchStr() {
		return matchStr;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getPathName() {
		return pathName;
	}

	public int getSortKey() {
		return sortKey;
	}

	@Override
	public String getStringId() {
		return id;
	}

	@Override
	public int getUIType() {
		return type;
	}

	@Override
	public Uri getUri() {
		return null;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public boolean isLast() {
		return isLast;
	}

	public void setAvatar(String avastar) {
		this.avatar = avastar;
	}
	
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	
	public void setId(long id) {
		
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}
	
	
	public void setMatchStr(String matchStr) {
		this.matchStr = matchStr;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}
	
	public void setStringId(String id) {
		this.id = id;
	}
	
	public void setUIType(int type) {
		this.type = type;
	}
	
	public void setUri(Uri uri) {
	}

	
	
	
}
