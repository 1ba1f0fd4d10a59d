/*
 * Storage space entry holding total and used amounts as longs, with a fixed UI type of 205. Every
 * other interface getter returns null or 0, and every interface setter ignores its argument. Total
 * and used are set independently, so nothing here keeps used at or below total.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class SpaceNode implements AddressBookNode {
	private long total;
	private long used;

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

	public long getTotal() {
		return total;
	}
	
	@Override
	public int getUIType() {
		return 205;
	}
	
	@Override
	public Uri getUri() {
		return null;
	}

	public long getUsed() {
		return used;
	}

	public void setAvatar(String avastar) {
		
	}

	public void setId(long id) {
		
	}

	public void setName(String name) {
		
	}

	public void setStringId(String stringId) {
		
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setUri(Uri uri) {
		
	}
	
	public void setUsed(long used) {
		this.used = used;
	}

}
