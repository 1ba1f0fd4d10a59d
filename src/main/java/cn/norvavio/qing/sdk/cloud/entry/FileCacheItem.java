/*
 * Describes one cached file for a server and user: its ids, name, access value, sha1, version,
 * group and parent, plus four mtime fields and a source path. isDirty compares the current mtime
 * with the mtime recorded at the last server sync. isOrigin compares the current mtime with the
 * source mtime recorded then. The remaining members are plain accessors.
 */
package cn.norvavio.qing.sdk.cloud.entry;

public class FileCacheItem extends BaseEntry {
	private String localid;// 文件ID号
	private String guid; // 真正的file id
	private String fname; // 文件名
	private long access; // 上次访问的时间(OPV)
	private String sha1; // 文件sha1
	private long fver; // 文件版本
	private String groupid; // 组id
	private String parentid; // 父目录的id
	private long mtime;// 文件当前的mtime
	private long last_mtime; // 跟服务器同步时文件的mtime
	private long origin_mtime;// 跟服务器同步时文件的源mtime
	private long src_mtime;// 跟服务器同步的源文件mtime
	private String src_path;// 同步文件与本地文件的源路径

	public FileCacheItem(String server, String user_id, String localid, String guid, String fname, long access, String sha1, long fver, String groupid,
			String parentid) {
		// The short form zeroes all four mtimes and leaves src_path null, so a new item starts
		// with isDirty false and isOrigin true.
		this(server, user_id, localid, guid, fname, access, sha1, fver, groupid, parentid, 0, 0, 0, 0, null);
	}

	public FileCacheItem(String server, String user_id, String localid, String guid, String fname, long access, String sha1, long fver, String groupid,
			String parentid, long mtime, long last_mtime, long origin_mtime, long src_mtime, String src_path) {

		setUserId(user_id);
		setServer(server);
		this.localid = localid;
		this.guid = guid;
		this.fname = fname;
		this.access = access;
		this.sha1 = sha1;
		this.fver = fver;
		this.groupid = groupid;
		this.parentid = parentid;
		this.mtime = mtime;
		this.last_mtime = last_mtime;
		this.origin_mtime = origin_mtime;
		this.src_mtime = src_mtime;
		this.src_path = src_path;
	}
	
	public long getAccess() {
		return access;
	}

	public String getFname() {
		return fname;
	}

	public long getFver() {
		return fver;
	}

	public String getGroupId() {
		return groupid;
	}

	public String getGuid() {
		return guid;
	}

	public long getLastMtime() {
		return last_mtime;
	}

	public String getLocalId() {
		return localid;
	}

	public long getMtime() {
		return mtime;
	}

	public long getOriginMtime() {
		return origin_mtime;
	}

	public String getParentId() {
		return parentid;
	}

	public String getSha1() {
		return sha1;
	}

	public long getSrcMtime() {
		return src_mtime;
	}

	public String getSrcPath() {
		return src_path;
	}

	/**
	 * 该文件当前是否有改动
	 */
	public boolean isDirty() {
		// Only inequality counts: mtime 2000 against last_mtime 1500 gives true, and after
		// setLastMtime(2000) it gives false.
		return last_mtime != mtime;
	}

	/**
	 * 当前mtime是否与源mtime相同
	 */
	public boolean isOrigin() {
		// Any setMtime to a value other than origin_mtime makes this false until setOriginMtime
		// catches up.
		return origin_mtime == mtime;
	}

	public void setAccess(long access) {
		this.access = access;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setFver(long fver) {
		this.fver = fver;
	}

	public void setGroupId(String groupid) {
		this.groupid = groupid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setLastMtime(long last_mtime) {
		this.last_mtime = last_mtime;
	}

	public void setLocalId(String localid) {
		this.localid = localid;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}

	public void setOriginMtime(long origin_mtime) {
		this.origin_mtime = origin_mtime;
	}
	
	public void setParentId(String parentid) {
		this.parentid = parentid;
	}
	
	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}
	
	public void setSrcMtime(long src_mtime) {
		this.src_mtime = src_mtime;
	}

	public void setSrcPath(String src_path) {
		this.src_path = src_path;
	}
	
}
