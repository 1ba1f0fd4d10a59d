/*
 * AddressBookNode with no state: every getter returns null or 0 except getUIType, which returns
 * the fixed value 107, and every setter discards its argument. That 107 is the same value TeamNode
 * assigns as teamType for a discussion.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class DiscussionNode implements AddressBookNode {

	public DiscussionNode() {
	}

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

	@Override
	public String getStringId() {
		return null;
	}

	@Override
	public int getUIType() {
		return 107;
	}

	@Override
	public Uri getUri() {
		return null;
	}

	public void setAvatar(String avastar) {
		
	}

	public void setId(long id) {
		
	}

	public void setName(String name) {
		
	}

	public void setStringId(String stringId) {
		
	}

	public void setUri(Uri uri) {
		
	}
}
