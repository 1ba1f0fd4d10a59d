/*
 * Title row for a group of search results, keeping only a name and a UI type. Both start as null
 * or 0 and are set through setName and setUIType. Every other node member stays null or 0, and its
 * setter does nothing.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class SearchTitleNode implements AddressBookNode {

	private String name;
	private int type;
	
	@Override
	public String getAvatar() {
		return null;
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public String getName() {
		return name;
	}
	@Override
	public String getStringId() {
		return null;
	}
	@Override
	public int getUIType() {
		return type;
	}
	@Override
	public Uri getUri() {
		return null;
	}
	public void setAvatar(String avastar) {
	}

	public void setId(long id) {
	}

	/**
	 * @param name
	 *            搜索类别标题的名字
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setStringId(String stringId) {
	}
	
	public void setUIType(int type) {
		this.type = type;
	}

	public void setUri(Uri uri) {
	}
	
}
