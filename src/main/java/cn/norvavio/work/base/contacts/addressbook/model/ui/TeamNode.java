/*
 * Team or discussion entry storing team id, name, match string, avatar, a UI type and a team type.
 * The constructor sets teamType to 107 for a discussion and 108 otherwise. isDiscussion only tests
 * for 107, so calling setTeamType with any other value changes its answer. The UI type is a
 * separate field that starts at 108 and is changed only by setUIType.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class TeamNode implements AddressBookNode {

	private String teamId;
	private String name;
	private String matchStr;
	
	private int type = 108;
	private int teamType;
	
	private String avatar;

	
	public TeamNode(boolean discussion) {
		if(discussion){
			teamType = 107;
		}else{
			teamType = 108;
		}
	}

	@Override
	public String getAvatar() {
		return avatar;
	}

	/**
	 * Always 0. The team's identifier is the String teamId, returned by both getStringId and
	 * getTeamId, and setStringId does not change it.
	 */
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

	@Override
	public String getStringId() {
		return teamId;
	}

	public String getTeamId() {
		return teamId;
	}
	
	public int getTeamType() {
		return teamType;
	}

	@Override
	public int getUIType() {
		return type;
	}

	@Override
	public Uri getUri() {
		return null;
	}

	public boolean isDiscussion() {
		return teamType == 107;
	}

	public void setAvatar(String avastar) {
		this.avatar = avastar;
	}

	public void setId(long id) {	}

	public void setMatchStr(String matchStr) {
		this.matchStr = matchStr;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStringId(String stringId) {}
	
	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
	
	public void setTeamType(int teamType) {
		this.teamType = teamType;
	}
	
	public void setUIType(int type) {
		this.type = type;
	}

	public void setUri(Uri uri) {}
	
}
