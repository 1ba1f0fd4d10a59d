/*
 * Holds three long time fields and an int status with plain get/set accessors. Nothing in this
 * class orders the times or limits status to any set of values.
 */
package cn.norvavio.work.contact.loaders.request.serverbeans;

public class TimestampedRecord {
	long created_at;
	long deleted_at;
	/**
	 * Any int is accepted; it defaults to 0.
	 */
	int status;
	long updated_at;

	public long getCreated_at() {
		return this.created_at;
	}

	public long getDeleted_at() {
		return this.deleted_at;
	}

	public int getStatus() {
		return this.status;
	}

	public long getUpdated_at() {
		return this.updated_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public void setDeleted_at(long deleted_at) {
		this.deleted_at = deleted_at;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
	}
}
