/*
 * Section label for a list, holding a name, a UI type, the index of the next section, a team
 * department id and a list of child nodes. The type is 106 from the no-argument constructor, or
 * whatever value the int constructor receives. No setter exists for it, so it cannot change after
 * construction. Avatar, id, string id and uri always read null or 0.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

import java.util.List;

@NeededForReflection
public class LabelNode implements AddressBookNode {

	private String name;
	private int type = 106;
	
	private int nextSectionIndex;
	
	private String teamDepartmentId;

	
	public LabelNode() {}
	public LabelNode(int type) {
		this.type = type;
	}
    /**
     * Declared with a wildcard, so elements read out as AddressBookNode, but nothing except null
     * can be added through this reference.
     */
    private List<? extends AddressBookNode> entityList;

	
	@Override
	public String getAvatar() {
		return null;
	}
	public List<? extends AddressBookNode> getEntityList() {
		return entityList;
	}

	public long getId() {
		return 0;
	}

	@Override
	public String getName() {
		return name;
	}

	public int getNextSectionIndex() {
		return nextSectionIndex;
	}

	@Override
	public String getStringId() {
		return null;
	}
	
	public String getTeamDepartmentId() {
		return teamDepartmentId;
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
	public void setEntityList(List<? extends AddressBookNode> entityList) {
		this.entityList = entityList;
	}

	public void setId(long id) {}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setNextSectionIndex(int nextSectionIndex) {
		this.nextSectionIndex = nextSectionIndex;
	}
	
	
	public void setStringId(String stringId) {
	}

	public void setTeamDepartmentId(String teamDepartmentId) {
		this.teamDepartmentId = teamDepartmentId;
	}

	
	public void setUri(Uri uri) {
	}


}
