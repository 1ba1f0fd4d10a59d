/*
 * Keeps one opv for a server and user; INVALID_OPV (-1) is offered as a sentinel but is never set
 * by this class itself.
 */
package cn.norvavio.qing.sdk.cloud.entry;

/**
 * 漫游配置表
 */
public class RoamingConfigEntry extends BaseEntry {
	public static final long INVALID_OPV = -1;
	private long opv;

	public RoamingConfigEntry(String server, String user_id, long opv) {
		setUserId(user_id);
		setServer(server);
		this.opv = opv;
	}
	
	public long getOpv() {
		return opv;
	}

	public void setOpv(long opv) {
		this.opv = opv;
	}
}
