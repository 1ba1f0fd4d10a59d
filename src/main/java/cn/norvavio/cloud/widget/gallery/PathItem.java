/*
 * Holds one breadcrumb entry for PathGallery: a display name, folder and group ids, an optional
 * server id, a path and a free tag, plus an attached data object that is exposed read-only.
 * Equality compares displayName, id and path, while hashCode also mixes in severId.
 */
package cn.norvavio.cloud.widget.gallery;

import cn.norvavio.work.yunsdk.model.bean.AbstractData;

import java.io.Serializable;

/**
 * 路径条目
 */
public class PathItem implements Serializable {
	public String displayName;
	public String severId;
	public String path;
	public long id;
	public long groupId;
	public Object tag;
	
	/** 附加数据 **/
	private AbstractData info;
	
	/**
	 * path, severId and tag start out null and are set directly through their public fields.
	 */
	public PathItem(String name, long folderId, long gid, AbstractData info) {
		super();
		this.displayName = name;
		this.id = folderId;
		this.groupId = gid;
		this.info = info;
	}
	
	public AbstractData getInfo() {
		return info;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PathItem other = (PathItem) obj;
		if (displayName == null) {
			if (other.displayName != null)
				return false;
		} else if (!displayName.equals(other.displayName))
			return false;
		// If this id is negative, a negative other id makes the two unequal, while a non-negative
		// other id passes this step and the comparison moves on to path.
		if (id < 0) {
			if (other.id < 0)
				return false;
		} else if (id != other.id)
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		
		final int prime = 31;
        int result = 1;
        result = prime * result + ((displayName == null) ? 0: displayName.hashCode());
        result = prime * result + ((severId == null) ? 0 : severId.hashCode());
        // Every negative id hashes as 0, so such items differ in hash only through name, server id
        // and path.
        result = prime * result + ((id < 0) ? 0 : Long.valueOf(id).hashCode());
        result = prime * result + (path == null ? 0 : path.hashCode());
        
        return result;
	}

	@Override
	public String toString() {
		return "PathItem [displayName=" + displayName + ", severId=" + severId
				+ ", path=" + path + ", id=" + id + "]";
	}
	
}
