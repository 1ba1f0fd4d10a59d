/*
 * Payload-free event; listeners react to its class alone by registering on RoamingDBEvent or on
 * Event.
 */
package cn.norvavio.qing.sdk.event.events;

import cn.norvavio.qing.sdk.event.Event;

/**
 * <p>
 * <strong>RoamingDBEvent表示漫游数据变更事件</strong>。<br/>
 * 通过EventBus发送，本进程内注册的listener将收到通知。
 * </p>
 */
public class RoamingDBEvent extends Event {
	private static final long serialVersionUID = 3214329227178860079L;

}
