/*
 * A lazily created singleton that forwards everything to a MessageTask.TaskListener. Opening a
 * portal message executes its task's message, listing returns the listener's tasks, and refresh
 * calls cancel. setProvider must be called before the other methods, because they dereference
 * provider.
 */
package cn.norvavio.work.echat.portal;

import android.content.Context;

import cn.norvavio.work.base.message.MessageTask;

import java.util.List;

public class PortalManager {

    private static PortalManager instance;

    private MessageTask.TaskListener provider;

    /**
     * The method is synchronized so that concurrent first calls create only one instance.
     */
    public final static synchronized PortalManager getInstance() {
        if (instance == null) {
            instance = new PortalManager();
        }
        return instance;
    }

    public void openMessage(Context context, PortalMessage portalMessage) {
        provider.execute(portalMessage.getData().message, context);
    }

    public void setProvider(MessageTask.TaskListener provider) {
        this.provider = provider;
    }

    public List<MessageTask> getPortals() {
        return provider.getTasks();
    }

    /**
     * Refresh is implemented purely as provider.cancel().
     */
    public void refresh() {
        provider.cancel();
    }

}
