package cn.norvavio.qing.sdk.event;

/**
 * <p>
 *本接口用以设置事件回调接口
 *</p>
 * 
 */
public interface IEventListener {
	/**
	 * <p>此方法用以事件监听调用。<br/>
	 * 该函数用以回调事件发生提醒。</p>
	 * @param event 需要监听的事件消息
	 */
	void onEvent(Event event);
}
