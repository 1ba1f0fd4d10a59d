/*
 * Wraps one ServerFavorite as an AddressBookNode. The wrapped object is reachable only through
 * getFavorite. The interface getters ignore it and return null or 0, except getUIType, which
 * returns the fixed value 113. The interface setters do nothing, so callers reach the favorite's
 * data only through getFavorite.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerFavorite;

@NeededForReflection
public class FavoriteNode implements AddressBookNode {
	
	private ServerFavorite favorite;
	
	public String getAvatar() {
		return null;
	}
	public ServerFavorite getFavorite() {
		return favorite;
	}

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
		return 113;
	}

	@Override
	public Uri getUri() {
		return null;
	}
	
	public void setAvatar(String avastar) {
	}

	public void setFavorite(ServerFavorite favorite) {
		this.favorite = favorite;
	}

	public void setId(long id) {	}

	public void setName(String name) {}
	

	public void setStringId(String stringId) {}
	public void setUri(Uri uri) {}

}
