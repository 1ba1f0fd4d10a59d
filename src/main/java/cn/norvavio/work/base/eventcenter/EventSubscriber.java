/*
 * Base subscriber that registers itself with EventBus2 under getEventName() when constructed.
 */
package cn.norvavio.work.base.eventcenter;

public abstract class EventSubscriber implements EventBus2.EventListener {

	public EventSubscriber() {
		EventBus2.getInstance().addListener(getEventName(), this);
	}

	public abstract EventName getEventName();
}
