/*
 * Holds one mapping from a local id to a file id for a server and user, with getters and setters
 * for both.
 */
package cn.norvavio.qing.sdk.cloud.entry;

// 本地ID与文件ID的对应记录
public class LocalFileItem extends BaseEntry {
	private String localid;
	private String fileid;
	/**
	 * localid comes before fileid, and both are Strings, so swapped arguments still compile.
	 */
	public LocalFileItem(String server, String user_id, String localid, String fileid) {
		setUserId(user_id);
		setServer(server);
		this.localid = localid;
		this.fileid = fileid;
	}

	public String getFileId() {
		return fileid;
	}

	public String getLocalId() {
		return localid;
	}

	public void setFileId(String fileid) {
		this.fileid = fileid;
	}

	public void setLocalId(String localid) {
		this.localid = localid;
	}
}
