/*
 * Default AddressBookNode for subclasses to extend. Every getter except getMatchStr returns null
 * or 0, and every setter except setMatchStr does nothing, so a subclass keeps a value only if it
 * overrides both the getter and the setter.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

import java.io.Serializable;

@NeededForReflection
public class BaseNode implements AddressBookNode, Serializable{
	
	
	private String matchStr;
	
	public String getAvatar() {
		return null;
	}

	public long getId() {
		return 0;
	}

	public String getMatchStr() {
		return matchStr;
	}
	
	public String getName() {
		return null;
	}

	public String getStringId() {
		return null;
	}

	/**
	 * Subclasses that do not override this report type 0.
	 */
	public int getUIType() {
		return 0;
	}

	public Uri getUri() {
		return null;
	}
	
	public void setAvatar(String avastar) {
	}

	public void setId(long id) {
	}
	
	public void setMatchStr(String matchStr) {
		this.matchStr = matchStr;
	}
	
	public void setName(String name){
		
	}

	public void setStringId(String id){
		
	}

	public void setUri(Uri uri) {
	}


}
