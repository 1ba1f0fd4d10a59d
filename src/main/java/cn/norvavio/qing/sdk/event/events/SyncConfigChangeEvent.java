/*
 * Event reporting that a sync option, such as OPTION_SYNC_UPLOAD, was set to a boolean value. The
 * option code is not checked.
 */
package cn.norvavio.qing.sdk.event.events;

import cn.norvavio.qing.sdk.event.Event;

public class SyncConfigChangeEvent extends Event {
	private static final long serialVersionUID = 1099653498202404806L;

	public static final int OPTION_SYNC_UPLOAD = 1;
	private final int option;
	private final boolean value;

	public SyncConfigChangeEvent(int option, boolean value) {
		this.option = option;
		this.value = value;
	}

	public int getOption() {
		return option;
	}

	public boolean getValue() {
		return value;
	}
}
