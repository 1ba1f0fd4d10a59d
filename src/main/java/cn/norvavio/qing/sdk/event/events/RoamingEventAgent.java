/*
 * Posts a new RoamingDBEvent; PostThread listeners run before change returns.
 */
package cn.norvavio.qing.sdk.event.events;

import cn.norvavio.qing.sdk.event.EventBus;

/**
 * <p>漫游数据变更通知代理类。</P>
 * 通过EventBus发送RoamingDBEvent。
 *
 */
public class RoamingEventAgent {
	static public void change() {
		EventBus.getInstance().post(new RoamingDBEvent());
	}
}
