/*
 * Pairs a local id with a guid for one server and user, with plain getters and setters over those
 * two fields.
 */
package cn.norvavio.qing.sdk.cloud.entry;

// 要缓存的当前文件
public class CurrentFileCacheItem extends BaseEntry {
	private String localid;
	private String guid;
	public CurrentFileCacheItem(String server, String user_id, String localid, String guid) {
		setUserId(user_id);
		setServer(server);
		this.localid = localid;
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public String getLocalId() {
		return localid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setLocalId(String localid) {
		this.localid = localid;
	}

}
