/*
 * Registers each new subscriber in the shared EventCenter under the event getEventName returns.
 */
package cn.norvavio.moffice.main.framework.eventcenter;

public abstract class EventSubscriber implements EventCenter.Listener {

    public EventSubscriber() {
        EventCenter.getInstance().register(getEventName(), this);
    }

    public abstract EventName getEventName();
}
