/*
 * Event carrying one int code for a block transfer outcome. The constructor stores any int without
 * checking it against the four constants.
 */
package cn.norvavio.qing.sdk.event.events;

import cn.norvavio.qing.sdk.event.Event;

public class KPTransferEvent extends Event {
	private static final long serialVersionUID = -6857271544920146413L;
	public static final int UPLOAD_BLOCK_CHUNK_FAIL = 1;
	public static final int UPLOAD_BLOCK_CHUNK_SUCCESS = 2;
	public static final int DWONLOAD_BLOCK_FAIL = 3;
	public static final int DWONLOAD_BLOCK_SUCCESS = 4;
	
	private final int type;
	public KPTransferEvent(int type){
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
}
