/*
 * Holds one backed-up task for a server and user: its name, a data string and an int phase, all
 * settable. The constructor sets every field, so there is no default phase.
 */
package cn.norvavio.qing.sdk.cloud.entry;

// 要备份的任务记录，用名字来区分
public class TaskBackupEntry extends BaseEntry {
	private String name;
	private String data;
	private int phase;
	public TaskBackupEntry(String server, String user_id, String name, String data, int phase) {
		setUserId(user_id);
		setServer(server);
		this.name = name;
		this.data = data;
		this.phase = phase;
	}
	public String getData() {
		return data;
	}
	public String getName() {
		return name;
	}
	public int getPhase() {
		return phase;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhase(int phase) {
		this.phase = phase;
	}
	
}
