/*
 * Search list entry that keeps only two ints, its own UI type and a parent type, both 0 until set.
 * Name, id, avatar and uri always read null or 0, and their setters discard input.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class SearchMoreNode implements AddressBookNode {

	/**
	 * Stored independently of type; neither value is derived from the other.
	 */
	private int parentType;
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
		return null;
	}

	public int getParentType() {
		return parentType;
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

	public void setAvatar(String avastar) {}
	public void setId(long id) {}
	public void setName(String name) {}

	public void setParentType(int parentType) {
		this.parentType = parentType;
	}

	public void setStringId(String stringId) {}
	
	public void setUIType(int type) {
		this.type = type;
	}

	public void setUri(Uri uri) {}
}
