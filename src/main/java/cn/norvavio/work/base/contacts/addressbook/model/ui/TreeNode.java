/*
 * Fixed tree entry whose name is read from a string resource at construction, with a UI type and
 * default avatar resource id given by the caller. The id, avatar, tag and name can be changed
 * afterwards with setters.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class TreeNode implements AddressBookNode {

	private String name;
	private int type;

	private String tag;

	private long id;
	private String avatar;
	private int defaultAvatarRes;

	/**
	 * BaseApplication.getInstance() must return an instance before this runs; an unknown nameRes
	 * makes getString throw Resources.NotFoundException.
	 */
	public TreeNode(int type,int nameRes,int defaultAvatar) {
		this.type = type;
		this.name = BaseApplication.getInstance().getResources()
				.getString(nameRes);
		this.defaultAvatarRes = defaultAvatar;
	}

	@Override
	public String getAvatar() {
		return avatar;
	}
	
	public int getDefaultAvatarRes() {
		return defaultAvatarRes;
	}


	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Always null, and setStringId ignores its argument; the numeric id field is the only
	 * identifier this node keeps.
	 */
	@Override
	public String getStringId() {
		return null;
	}
	
	public String getTag() {
		return tag;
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
		this.avatar = avastar;
	}

	public void setDefaultAvatarRes(int defaultAvatarRes) {
		this.defaultAvatarRes = defaultAvatarRes;
	}
	
	
	public void setId(long id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setStringId(String stringId) {
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setUri(Uri uri) {
	}

	
	

}
