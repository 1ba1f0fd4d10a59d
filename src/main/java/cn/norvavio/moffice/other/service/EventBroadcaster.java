package cn.norvavio.moffice.other.service;

/**
 * Hands a named event to every registered service that dispatches events.
 */
public class EventBroadcaster {

    /**
     * True when some service took the event.
     */
    public static boolean broadcast(String name, Object... args) {
        boolean taken = false;
        for (IService service : ServiceRegistry.getServices()) {
            if (service instanceof EventDispatcher) {
                taken |= ((EventDispatcher) service).dispatch(name, args);
            }
        }
        return taken;
    }
}
