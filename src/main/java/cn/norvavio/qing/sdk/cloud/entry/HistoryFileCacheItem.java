/*
 * Records one cached history version of a file for a server and user: local id, history id, guid,
 * access value and file name, each with a plain getter and setter.
 */
package cn.norvavio.qing.sdk.cloud.entry;

public class HistoryFileCacheItem extends BaseEntry {
	private String localid;
	private String historyid;
	private String guid;
	private long access;
	private String fname;

	/**
	 * localid, historyid and guid are all Strings in a row, so swapped arguments compile without
	 * complaint.
	 */
	public HistoryFileCacheItem(String server, String user_id, String localid, String historyid, String guid, long access, String fname) {
		setUserId(user_id);
		setServer(server);
		this.localid = localid;
		this.historyid = historyid;
		this.guid = guid;
		this.access = access;
		this.fname = fname;
	}

	public long getAccess() {
		return access;
	}

	public String getFname() {
		return fname;
	}

	public String getGuid() {
		return guid;
	}

	public String getHistoryId() {
		return historyid;
	}
	
	public String getLocalId() {
		return localid;
	}

	public void setAccess(long access) {
		this.access = access;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	public void setHistoryId(String historyid) {
		this.historyid = historyid;
	}

	public void setLocalId(String localid) {
		this.localid = localid;
	}
	
}
