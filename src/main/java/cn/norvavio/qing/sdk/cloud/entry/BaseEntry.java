/*
 * Base for the stored entries, holding the server, user id and database row id that scope every
 * record.
 */
package cn.norvavio.qing.sdk.cloud.entry;

public abstract class BaseEntry {

	public static final long INVALID_ID = -1;
	private String server;
	private String userid;
	/**
	 * Stays INVALID_ID (-1) until setRowId is called, as the data helpers do from the _id column.
	 */
	private long rowid = INVALID_ID;
	public long getRowId() {
		return rowid;
	}

	public String getServer() {
		return server;
	}

	public String getUserId() {
		return userid;
	}

	public void setRowId(long rowid) {
		this.rowid = rowid;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}
	
}
